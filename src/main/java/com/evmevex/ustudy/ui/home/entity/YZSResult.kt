/*
 * Models a nested scoring result as mutable fields: overall scores and metadata, then a list of
 * lines with their own scores and span, then words, then optional subword pieces. Numeric fields
 * default to zero and reference fields to null, so any value left unset reads as 0 or null.
 */
package com.evmevex.ustudy.ui.home.entity

import androidx.annotation.Keep

@Keep
class YZSResult {
    var score = 0f
    var lines: List<LinesBean>? = null
    var fluency = 0f
    var voiceSpeed = 0f
    var standardScore = 0f
    var integrity = 0f
    var pronunciation = 0f
    var resourceUrl: String? = null
    var evalType: String? = null
    var version: String? = null

    /**
     * Per-line scores, a begin and end value, and words holding its word breakdown or null.
     */
    @Keep
    class LinesBean {
        var score = 0f
        var words: List<WordsBean>? = null
        var fluency = 0f
        var voiceSpeed = 0f
        var businessLevel: String? = null
        var usertext: String? = null
        var standardScore = 0f
        var integrity = 0f
        var pronunciation = 0f
        var begin = 0f
        var end = 0f
        var sample: String? = null

        class WordsBean {
            var text: String? = null
            var score = 0f
            var begin = 0f
            var end = 0f
            var volume = 0f
            var type = 0
            var sensegroup = 0f
            var stressOfWord = 0f
            var phonetic: String? = null
            var subwords: List<SubwordsBean>? = null

            class SubwordsBean {
                var subtext: String? = null
                var score = 0f
                var begin = 0f
                var end = 0f
                var volume = 0f
            }
        }
    }
}
