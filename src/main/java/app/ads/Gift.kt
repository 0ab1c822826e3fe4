package app.ads

/** A gift box of the user's profile (the access point counts them). */
internal class Gift
