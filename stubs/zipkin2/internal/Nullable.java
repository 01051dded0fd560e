// Stand-in for the zipkin library's Nullable annotation: marks a value that may be null.
package zipkin2.internal;

public @interface Nullable {
}
