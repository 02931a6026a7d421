// Stand-in for shadowsocks' DirectBoot: this build keeps no profile for direct boot, so clean() has
// nothing to remove.
package com.github.shadowsocks.utils

object DirectBoot {
    fun clean() {}
}
