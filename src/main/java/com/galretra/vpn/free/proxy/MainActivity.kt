package com.galretra.vpn.free.proxy

import androidx.appcompat.app.AppCompatActivity

// The main screen that the splash hands over to.
class MainActivity : AppCompatActivity()
