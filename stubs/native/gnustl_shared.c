/* Stand-in for libgnustl_shared.so (GNU C++ runtime of the NDK the Qutu renderer libapp.so links against); empty, so that System.loadLibrary("gnustl_shared") finds it. */
