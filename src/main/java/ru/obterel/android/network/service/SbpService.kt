/*
 * Retrofit GET of members, relative to the base URL, emitting the whole bank list once.
 */
package ru.obterel.android.network.service

import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET
import sbpbank.Member

/** The banks that take SBP payments. */
interface SbpService {
    @GET("members")
    fun getMembers(): Single<List<Member>>
}
