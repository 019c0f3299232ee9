/*
 * Stand-in for krealmextensions on the in-memory Realm stand-in.
 */
package com.vicpin.krealmextensions

import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.Sort

private fun <T : RealmObject> T.where(query: RealmQuery<T>.() -> Unit): RealmQuery<T> =
    RealmQuery<T>(javaClass).apply(query)

fun <T : RealmObject> T.query(query: RealmQuery<T>.() -> Unit): List<T> = where(query).findAll()

fun <T : RealmObject> T.queryFirst(query: RealmQuery<T>.() -> Unit): T? = query(query).firstOrNull()

fun <T : RealmObject> T.querySorted(field: String, sort: Sort, query: RealmQuery<T>.() -> Unit): List<T> =
    where(query).findAllSorted(field, sort)

fun <T : RealmObject> T.delete(query: RealmQuery<T>.() -> Unit) = where(query).deleteAll()

fun <T : RealmObject> T.deleteAll() = where {}.deleteAll()

fun <T : RealmObject> T.save() = RealmQuery.save(this, true)

fun <T : RealmObject> T.create() = RealmQuery.save(this, false)
