/*
 * Holds two top-level strings and functions that print to standard output.
 */
package com.lormevio.xiucheche.debug

var text:String?=null

var text2:String = ""

fun fortesy(){
    // The range is inclusive, so this prints 1, 2 and 3.
    for (i in 1..3){
        println(i)
    }
}

fun whileTest(){
    while (true){
        println("")
    }
}

fun whatTest(){
}
