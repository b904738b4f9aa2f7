/*
 * Models a geocoding-style response: a status, an error message, paging counts and matched
 * addresses broken into typed elements. Every nested type implements java.io.Serializable, so an
 * instance can go through Java serialization as long as its list instances are serializable at
 * runtime.
 */
package me.hello.chatbot.realestate

import java.io.Serializable

/**
 * addresses defaults to an empty list, so callers may omit it.
 */
data class GeoData(
    val addresses: List<Addresse> = mutableListOf(),
    val errorMessage: String,
    val meta: Meta,
    val status: String
) : Serializable{
    override fun toString(): String {
        return "GeoData(addresses=$addresses, errorMessage=$errorMessage, meta=$meta, status=$status)"
    }

    /**
     * Paging counters held as plain Ints with no range checks.
     */
    data class Meta(
        val count: Int,
        val page: Int,
        val totalCount: Int
    ) : Serializable{
        override fun toString(): String {
            return "Meta(count=$count, page=$page, totalCount=$totalCount)"
        }
    }

    /**
     * One named part of an address, in long and short forms, with its type tags.
     */
    data class AddressElement(
        val code: String,
        val longName: String,
        val shortName: String,
        val types: List<String>
    ) : Serializable{
        override fun toString(): String {
            return "AddressElement(code=$code, longName=$longName, shortName=$shortName, types=$types)"
        }
    }

    /**
     * One matched address in three text forms; x and y stay Strings, so numeric use requires
     * parsing.
     */
    data class Addresse(
        val addressElements: List<AddressElement>,
        val distance: Double,
        val englishAddress: String,
        val jibunAddress: String,
        val roadAddress: String,
        val x: String,
        val y: String
    ) : Serializable{
        override fun toString(): String {
            return "Addresse(addressElements=$addressElements, distance=$distance, englishAddress=$englishAddress, jibunAddress=$jibunAddress, roadAddress=$roadAddress, x=$x, y=$y)"
        }
    }
}
