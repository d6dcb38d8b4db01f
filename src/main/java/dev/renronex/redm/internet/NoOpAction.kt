/*
 * Function object that takes no arguments and does nothing when invoked, usable wherever a
 * Unit-returning callback is expected.
 */
package dev.renronex.redm.internet

class NoOpAction : Function0<Unit> {
	override fun invoke() {
		// do nothing
	}
}
