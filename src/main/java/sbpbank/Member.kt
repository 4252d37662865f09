package sbpbank

/** A bank of the SBP list; schema is the URL scheme its app opens payment links with. */
data class Member(val name: String, val logoUrl: String?, val schema: String, val packageName: String)
