/*
 * Mutable global print settings; width copies defaultWidth once, at initialization.
 */
package unnamed

object PrintConstants {

	@JvmStatic
	var defaultWidth = 572

	var width = defaultWidth

	var scale = 1.0
}
