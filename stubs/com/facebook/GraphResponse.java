/* Stand-in for the Facebook SDK's Graph answer (see GraphRequest); the object itself carries the fields. */
package com.facebook;

public class GraphResponse {
}
