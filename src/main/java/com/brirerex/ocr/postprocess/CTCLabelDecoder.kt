package com.brirerex.ocr.postprocess

/**
 * Greedy CTC decoding: the likeliest class at each step, repeats merged and blanks dropped. Class 0 is the blank,
 * 1..n the dictionary's characters, n+1 a space.
 */
class CTCLabelDecoder(dictionary: List<String>) {
    private val characters = listOf("") + dictionary + " "

    /** Text and mean character confidence of each of the batch's rows, from its batch×steps×classes output. */
    fun decode(output: FloatArray, batch: Int, steps: Int, classes: Int): List<Pair<String, Float>> =
        List(batch) { row ->
            val text = StringBuilder()
            var confidence = 0f
            var count = 0
            var previous = -1
            for (step in 0 until steps) {
                val offset = (row * steps + step) * classes
                var best = 0
                for (c in 1 until classes) if (output[offset + c] > output[offset + best]) best = c
                if (best != 0 && best != previous) {
                    text.append(characters.getOrElse(best) { "" })
                    confidence += output[offset + best]
                    count++
                }
                previous = best
            }
            text.toString() to if (count == 0) 0f else confidence / count
        }
}
