/* Stand-in for libsecdms, the DMS library that can't be had: it only has to load (System.loadLibrary("secdms")); com.spika.dms.DMSInterface does the work. */ int secdms_stand_in;
