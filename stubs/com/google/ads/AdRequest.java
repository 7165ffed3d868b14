// Stand-in for the ad SDK's AdRequest: a request for an ad, with nothing in it.
package com.google.ads;

public class AdRequest {
}
