/*
 * Stand-in for Realm's RealmObject (Realm needs Android native code): the base of the stored
 * model classes. The in-memory store is RealmQuery's.
 */
package io.realm;

/**
 * Empty, unlike Realm's RealmObject, which has methods such as isValid and deleteFromRealm.
 */
public abstract class RealmObject {
}
