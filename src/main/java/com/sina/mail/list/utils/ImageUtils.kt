/*
 * Joins strings into one comma-separated value and splits such values back, with aliases used for
 * element keys and tags. Nulls join as empty segments. No escaping is done, so a segment that
 * contains a comma splits into extra parts.
 */
package com.sina.mail.list.utils

class ImageUtils {

    companion object ImagePathHelper {

        fun join(vararg features: String?): String {
            val featureBuilder = StringBuilder()
            for (i in features.indices) {
                val path = features[i] ?: ""
                featureBuilder.append(path)
                // A comma goes between segments only, so join("a", null, "b") gives "a,,b".
                if (i < features.size - 1) {
                    featureBuilder.append(",")
                }
            }
            return featureBuilder.toString()
        }

        /**
         * A null input gives an empty array.
         */
        fun split(path: String?): Array<String> = path?.split(",")?.toTypedArray() ?: emptyArray()

        fun containsComma(path: String?) = path?.contains(",") ?: false

        // Names callers use for join/split/containsComma on task features and event tags.

        fun elementKey(rootUuid: String, eleUuid: String): String = join(rootUuid, eleUuid)

        fun extractArgs(tag: String?): Array<String> = split(tag)

        fun parseArgs(tag: String?): Array<String> = split(tag)

        fun splitAttTag(tag: String?): Array<String> = split(tag)

        fun isImageArg(tag: String?): Boolean = containsComma(tag)

    }
}
