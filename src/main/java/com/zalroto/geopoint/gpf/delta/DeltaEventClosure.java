/*
 * An empty package-private class with no fields or methods.
 */
package com.zalroto.geopoint.gpf.delta;

class DeltaEventClosure {}
