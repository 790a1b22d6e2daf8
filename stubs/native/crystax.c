/* Stand-in for libcrystax.so (CrystaX NDK C runtime the Qutu renderer libapp.so links against); empty, so that System.loadLibrary("crystax") finds it. */
