// Stand-in for shadowsocks' profile database: a small working replacement keeping the profiles in memory.
package com.github.shadowsocks.database

class Profile {
    var name: String? = null
    var host = ""
    var remotePort = 8388
    var password = ""
    var method = ""
}

class ProfileDao {
    private val profiles = mutableListOf<Profile>()

    fun create(profile: Profile) = profiles.add(profile)

    fun listAll() = profiles.toList()

    fun deleteAll() = profiles.clear()
}

object PrivateDatabase {
    val profileDao = ProfileDao()
}
