package com.prirovo.leprogres.api;

/*
 * Marker for parsed API responses; each implementation carries
 * the model of the API that was called.
 */

public interface APIResponse {

	
}
