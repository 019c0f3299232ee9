/*
 * Stand-in for krealmextensions on the in-memory Realm stand-in, under the names the callers use:
 * m queryFirst, j query, o querySorted, b delete, p save, a create, c deleteAll.
 */
package com.vicpin.krealmextensions

import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.Sort

private fun <T : RealmObject> T.where(query: RealmQuery<T>.() -> Unit): RealmQuery<T> =
    RealmQuery<T>(javaClass).apply(query)

fun <T : RealmObject> T.query(query: RealmQuery<T>.() -> Unit): List<T> = where(query).findAll()

fun <T : RealmObject> T.j(query: RealmQuery<T>.() -> Unit): List<T> = query(query)

fun <T : RealmObject> T.m(query: RealmQuery<T>.() -> Unit): T? = query(query).firstOrNull()

fun <T : RealmObject> T.o(field: String, sort: Sort, query: RealmQuery<T>.() -> Unit): List<T> =
    where(query).findAllSorted(field, sort)

fun <T : RealmObject> T.b(query: RealmQuery<T>.() -> Unit) = where(query).deleteAll()

fun <T : RealmObject> T.c() = where {}.deleteAll()

fun <T : RealmObject> T.p() = RealmQuery.save(this, true)

fun <T : RealmObject> T.a() = RealmQuery.save(this, false)
