package dev.renronex.redm.internet

/** A site titles can be searched on; needsLogin sites need a session. */
class SupportedWebsite(@JvmField val name: String, @JvmField val needsLogin: Boolean, @JvmField val site: String)
