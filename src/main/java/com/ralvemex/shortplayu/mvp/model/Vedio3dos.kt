/*
 * Pairs a list of strings with a separate integer held in num.
 */
package com.ralvemex.shortplayu.mvp.model

data class Vedio3dos(
    val list: List<String>,
    val num: Int
)
