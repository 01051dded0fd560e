/*
 * Runs a local Thrift Scribe server as the collector and sends one Scribe call through a client
 * traced by ScribeZipkinTracer. It then decodes the reported span to check its service names. Each
 * test builds its own tracer aimed at the collector's bound port, and the collector is closed
 * after each test.
 */
package zipkin2.finagle.scribe;

import com.twitter.finagle.ListeningServer;
import com.twitter.finagle.Resolvers;
import com.twitter.finagle.Thrift;
import com.twitter.finagle.thrift.thrift.Span;
import com.twitter.finagle.tracing.NullTracer;
import com.twitter.finagle.zipkin.thriftscala.LogEntry;
import com.twitter.finagle.zipkin.thriftscala.ResultCode;
import com.twitter.finagle.zipkin.thriftscala.Scribe;
import com.twitter.util.Await;
import com.twitter.util.Future;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.apache.thrift.TDeserializer;
import org.junit.After;
import org.junit.Test;
import scala.collection.JavaConverters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ScribeZipkinTracerTest {

  /**
   * Filled on server threads and drained by the test, so poll can wait for a span to arrive.
   */
  final BlockingQueue<LogEntry> spans = new LinkedBlockingQueue<>();
  // Stands in for the collector: keeps each "zipkin" entry it receives.
  final ListeningServer collector = Thrift.server().withTracer(new NullTracer())
      .serveIface("127.0.0.1:0", (Scribe.FutureIface) entries -> {
        JavaConverters.seqAsJavaList(entries).stream()
            .filter(e -> e.category().equals("zipkin")).forEach(spans::add);
        // Answering Ok completes the caller's future, so Await in the test returns.
        return Future.value(ResultCode.Ok$.MODULE$);
      });

  @After
  public void close() throws Exception {
    Await.result(collector.close());
  }

  @Test
  public void reportsSpanWithLocalServiceName() throws Exception {
    assertServiceNames("web", "web");
  }

  @Test
  public void keepsFinagleLabelWithoutLocalServiceName() throws Exception {
    assertServiceNames(null, "traced");
  }

  void assertServiceNames(String localServiceName, String expected) throws Exception {
    // The server was bound to port 0; boundAddress gives the port actually chosen.
    String host = "127.0.0.1:" + ((InetSocketAddress) collector.boundAddress()).getPort();
    ScribeZipkinTracer tracer = new ScribeZipkinTracer(ScribeZipkinTracer.Config.builder()
        .localServiceName(localServiceName).initialSampleRate(1f)
        .host(Resolvers.eval(host)).build());
    // Labelled "traced", the name Finagle records for the span when no local service name is
    // configured.
    Scribe.FutureIface client = Thrift.client().withTracer(tracer)
        .newIface(Resolvers.eval(host), "traced", Scribe.FutureIface.class);
    Await.result(client.log(JavaConverters.asScalaBuffer(
        Collections.singletonList(LogEntry.apply("app", "hello")))));

    LogEntry entry = spans.poll(10, TimeUnit.SECONDS);
    Span span = new Span();
    // The message holds a Base64, Thrift-serialized span; the MIME decoder also accepts line
    // breaks in it.
    new TDeserializer().deserialize(span, Base64.getMimeDecoder().decode(entry.message()));
    // The span takes its name from the Scribe method called.
    assertEquals("Log", span.getName());
    // Each annotation must carry the expected name, so a single annotation left unrenamed fails
    // the test.
    span.getAnnotations().forEach(a -> assertEquals(expected, a.getHost().getService_name()));
    // The tracer's own reports are not traced, so no second span follows.
    assertNull(spans.poll(1, TimeUnit.SECONDS));
  }
}
