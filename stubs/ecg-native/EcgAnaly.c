/* Stand-in for the watch vendor's native ECG library (libEcgAnaly): empty, so that loading it succeeds;
   the Java stand-in AITools in stubs/watch-sdk does the work. */
