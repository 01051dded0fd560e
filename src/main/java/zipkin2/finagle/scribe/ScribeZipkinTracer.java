/*
 * Wraps Finagle's SamplingTracer so that spans of sampled requests go to a Scribe client built
 * from a Config, optionally renaming the service each record carries. The constructor builds a
 * Thrift Scribe client to config.host(). It hands that client, a "zipkin.scribe" stats scope and
 * the default timer to ScribeRawZipkinTracer. It passes the initial sample rate to the superclass.
 * record() rewrites ServiceName annotations when a local name is set, then defers to the
 * superclass.
 */
package zipkin2.finagle.scribe;

import com.twitter.finagle.Name;
import com.twitter.finagle.Thrift;
import com.twitter.finagle.stats.DefaultStatsReceiver;
import com.twitter.finagle.thrift.ThriftClientRequest;
import com.twitter.finagle.tracing.Annotation;
import com.twitter.finagle.tracing.Record;
import com.twitter.finagle.util.DefaultTimer;
import com.twitter.finagle.zipkin.core.SamplingTracer;
import com.twitter.finagle.zipkin.thrift.ScribeRawZipkinTracer;
import com.twitter.finagle.zipkin.thrift.TracelessFilter;
import com.twitter.finagle.zipkin.thriftscala.Scribe;

import zipkin2.internal.Nullable;

/** Reports the spans of sampled requests to a Zipkin collector over Scribe. */
public final class ScribeZipkinTracer extends SamplingTracer {

  /**
   * When null, record passes every record through unchanged.
   */
  @Nullable
  private final String localServiceName;

  public ScribeZipkinTracer(Config config) {
    // Reports run inside the traced request, so tracing them would report them again, without end.
    super(ScribeRawZipkinTracer.apply(Thrift.client()
        .filtered(new TracelessFilter<ThriftClientRequest, byte[]>())
        .newIface(config.host(), "zipkin-scribe", Scribe.FutureIface.class),
        DefaultStatsReceiver.get().scope("zipkin.scribe"), DefaultTimer.getInstance()),
        config.initialSampleRate());
    this.localServiceName = config.localServiceName();
  }

  @Override
  public void record(Record record) {
    // Only ServiceName annotations are replaced; all other annotations keep their original
    // content.
    if (localServiceName != null && record.annotation() instanceof Annotation.ServiceName) {
      // The copy keeps the trace id, timestamp and duration, so only the annotation changes.
      record = record.copy(record.traceId(), record.timestamp(),
          new Annotation.ServiceName(localServiceName), record.duration());
    }
    super.record(record);
  }

  public abstract static class Config {

    public static Builder builder() {
      return new AutoValue_ScribeZipkinTracer_Config.Builder();
    }

    /** The service name on every reported span; null keeps Finagle's label. */
    @Nullable
    public abstract String localServiceName();

    /**
     * Passed unchanged to SamplingTracer as its starting rate; 1f, as the tests use, samples every
     * request.
     */
    public abstract float initialSampleRate();

    /** The Scribe collector's host. */
    abstract Name host();

    public abstract Builder toBuilder();

    public abstract static class Builder {

      public abstract Builder localServiceName(String localServiceName);

      public abstract Builder initialSampleRate(float initialSampleRate);

      public abstract Builder host(Name host);

      public abstract Config build();
    }
  }
}
