package sppedvpn

import com.github.shadowsocks.database.PrivateDatabase
import com.github.shadowsocks.database.Profile
import java.net.URI

object VpnEncrypt {
    // Each non-blank line of the servers text is a plain link "ss://method:password@host:port#Name",
    // saved as one profile.
    fun aesData(sunucular: String) {
        for (line in sunucular.lines()) {
            if (line.isBlank()) continue
            val link = URI(line.trim())
            val profile = Profile()
            profile.name = link.fragment
            profile.host = link.host
            profile.remotePort = link.port
            profile.method = link.userInfo.substringBefore(':')
            profile.password = link.userInfo.substringAfter(':')
            PrivateDatabase.profileDao.create(profile)
        }
    }
}
