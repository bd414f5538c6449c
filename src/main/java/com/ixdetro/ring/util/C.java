/*
 * Holds app-wide constants: the string keys in UM, storage paths under one root, and URL builders.
 * Each URL method indexes its host array with the mutable URL.status. Changing status between
 * STATUS_FORMAL and STATUS_TEST therefore changes every later result at once.
 */
package com.ixdetro.ring.util;

import java.io.File;

public final class C {

	private C() {
	}

	public static class UM {
		
		public static final String PUSH = "open_push";
		public static final String UPLOAD = "upload_diy";
	}
	
	public static class FILE{
		/**
		 * Resolves to ROOT/temp/share.jpg, for example "/ixdetro-rings/temp/share.jpg" where the
		 * separator is "/".
		 */
		public static final String SHARE = DIR.TEMP + File.separator + TEMPFILE.T_SHARE ;
	}
	
	public static class TEMPFILE{
		public  static final String T_SHARE = "share.jpg";  
	}

	public static class DIR {
		/**
		 * Paths begin with the separator, so ROOT is "/ixdetro-rings" and the others nest under
		 * it, e.g. TEMP is "/ixdetro-rings/temp".
		 */
		public static final String ROOT = File.separator + "ixdetro-rings";
		public static final String CACHE = ROOT + File.separator + ".cache";
		public static final String TEMP = ROOT + File.separator + "temp";
		public static final String RINGS_TEMP = ROOT + File.separator + "rings_temp";
		public static final String RINGS = ROOT + File.separator + "rings";

		
	}

	public static class URL {
		
		public static final int STATUS_FORMAL = 0;
		public static final int STATUS_TEST = 1;
		/**
		 * Index 0 matches STATUS_FORMAL and index 1 matches STATUS_TEST.
		 */
		public static String[] HOST_SERVICE_VAR = new String[]{
			    "http://service.app-host.example", 
			    "http://test.service.app-host.example"};
		

		/**
		 * Uses status as its index too, so only its first two entries are reached through the two
		 * named status values.
		 */
		private static String[] STATISTICS_HOME_VAR = new String[] { 
			"http://analytic.stats-host.example/ring/android",
			"http://192.168.0.192:9005/ring/android", 
			"http://192.168.0.128:9005/androidesk", 
			"http://192.168.0.230:9005/androidesk" 
		};

		
		/**
		 * Values other than 0 or 1 make the HOST_SERVICE_VAR getters throw
		 * ArrayIndexOutOfBoundsException.
		 */
		public static int status = STATUS_FORMAL;

		public static String CUSTOM_IP_URL() {
			return "http://automation.whatismyip.com/n09230945.asp";
		}

		public static String GET_HOME() {
			return HOST_SERVICE_VAR[status];
		}
		
		public static String GET_HOT_SEARCH(){
			return HOST_SERVICE_VAR[status] + "/hotsearch";
		}
		
		public static String GET_HOT_SEARCH_LIST(){
			// Returns a format pattern rather than a finished URL: String.format with "rain", 0,
			// 20 gives HOST/search?keyword=rain&skip=0&limit=20.
			return HOST_SERVICE_VAR[status] + "/search?keyword=%s&skip=%s&limit=%s";
		}

		public static String RINGS_LIST() {
			// The first %s is the path segment, followed by skip and limit, e.g. "new", 20, 20
			// gives HOST/new?skip=20&limit=20.
			return HOST_SERVICE_VAR[status] + "/%s?skip=%s&limit=%s";
		}

		public static String ANA_BEHAVIOR() {
			return STATISTICS_HOME_VAR[status] + "/behavior";
		}

		public static String ANA_PAGE() {
			return STATISTICS_HOME_VAR[status] + "/page";
		}

		public static String ANA_UPDATE() {
			return STATISTICS_HOME_VAR[status] + "/update";
		}

		public static String ANA_USER() {
			return STATISTICS_HOME_VAR[status] + "/user";
		}
		
	}

	
}
