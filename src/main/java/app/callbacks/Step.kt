/*
 * One instruction step: a title, a description text and a drawable resource id.
 */
package app.callbacks

data class Step(
    val title: String,
    val description: String,
    val imageRes: Int
)
