/*
 * Immutable settings for the Scribe tracer: an optional local service name, an initial sample rate
 * and the Name of the host to send to. The nested Builder collects these values and records with a
 * bit flag whether the rate was given, and build() refuses to create a Config until both the rate
 * and a non-null host are present. toBuilder() copies an existing Config back into a Builder so
 * that single fields can be changed.
 */
package zipkin2.finagle.scribe;

import com.twitter.finagle.Name;

import zipkin2.internal.Nullable;

final class AutoValue_ScribeZipkinTracer_Config extends ScribeZipkinTracer.Config {

  @Nullable
  private final String localServiceName;
  private final float initialSampleRate;
  private final Name host;

  private AutoValue_ScribeZipkinTracer_Config(
      @Nullable String localServiceName,
      float initialSampleRate,
      Name host) {
    this.localServiceName = localServiceName;
    this.initialSampleRate = initialSampleRate;
    this.host = host;
  }

  @Nullable
  @Override
  public String localServiceName() {
    return localServiceName;
  }

  @Override
  public float initialSampleRate() {
    return initialSampleRate;
  }

  @Override
  Name host() {
    return host;
  }

  @Override
  public String toString() {
    return "Config{"
        + "localServiceName=" + localServiceName + ", "
        + "initialSampleRate=" + initialSampleRate + ", "
        + "host=" + host
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ScribeZipkinTracer.Config) {
      ScribeZipkinTracer.Config that = (ScribeZipkinTracer.Config) o;
      // Floats are compared by their bit patterns, so NaN equals NaN and 0.0f differs from -0.0f,
      // which keeps equals consistent with hashCode.
      return ((this.localServiceName == null) ? (that.localServiceName() == null) : this.localServiceName.equals(that.localServiceName()))
           && (Float.floatToIntBits(this.initialSampleRate) == Float.floatToIntBits(that.initialSampleRate()))
           && (this.host.equals(that.host()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Each field is XOR-ed in after multiplying by 1000003, and a null service name adds 0.
    h$ ^= (localServiceName == null) ? 0 : this.localServiceName.hashCode();
    h$ *= 1000003;
    h$ ^= Float.floatToIntBits(this.initialSampleRate);
    h$ *= 1000003;
    h$ ^= this.host.hashCode();
    return h$;
  }

  @Override
  public ScribeZipkinTracer.Config.Builder toBuilder() {
    return new AutoValue_ScribeZipkinTracer_Config.Builder(this);
  }

  static final class Builder extends ScribeZipkinTracer.Config.Builder {
    private String localServiceName;
    private float initialSampleRate;
    private Name host;
    /**
     * Bit 0 records that initialSampleRate was assigned, because a float left at its default of 0
     * could not show that it was never given.
     */
    private byte set$0;
    Builder() {
    }
    Builder(ScribeZipkinTracer.Config source) {
      this.localServiceName = source.localServiceName();
      this.initialSampleRate = source.initialSampleRate();
      this.host = source.host();
      // Copying from a built Config marks the rate as set, so build() succeeds without setting it
      // again.
      set$0 = 1;
    }
    @Override
    public ScribeZipkinTracer.Config.Builder localServiceName(String localServiceName) {
      // No null check here, because the service name is optional.
      this.localServiceName = localServiceName;
      return this;
    }
    @Override
    public ScribeZipkinTracer.Config.Builder initialSampleRate(float initialSampleRate) {
      this.initialSampleRate = initialSampleRate;
      set$0 |= 1;
      return this;
    }
    @Override
    public ScribeZipkinTracer.Config.Builder host(Name host) {
      if (host == null) {
        throw new NullPointerException("Null host");
      }
      this.host = host;
      return this;
    }
    @Override
    public ScribeZipkinTracer.Config build() {
      // For example, a builder given only a host has set$0 == 0, so the message reads "Missing
      // required properties: initialSampleRate", and with neither value set it ends "
      // initialSampleRate host".
      if (set$0 != 1
           || this.host == null) {
        StringBuilder missing = new StringBuilder();
        if ((set$0 & 1) == 0) {
          missing.append(" initialSampleRate");
        }
        if (this.host == null) {
          missing.append(" host");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ScribeZipkinTracer_Config(
          this.localServiceName,
          this.initialSampleRate,
          this.host);
    }
  }

}
