/*
 * Checks the Config builder. A toBuilder copy is equal, with the same hash, and changing one
 * property breaks equality. Building with nothing set names the required properties, and a null
 * host is rejected as soon as it is set.
 */
package zipkin2.finagle.scribe;

import com.twitter.finagle.Resolvers;
import org.junit.Test;
import zipkin2.finagle.scribe.ScribeZipkinTracer.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

public class ConfigTest {

  @Test
  public void buildsCopiesAndReportsMissingProperties() {
    Config config = Config.builder().localServiceName("web").initialSampleRate(0.5f)
        .host(Resolvers.eval("localhost:9410")).build();
    Config copy = config.toBuilder().build();
    assertEquals(config, copy);
    assertEquals(config.hashCode(), copy.hashCode());
    assertNotEquals(config, config.toBuilder().initialSampleRate(1f).build());

    // localServiceName is not listed because it is nullable and so optional.
    assertEquals("Missing required properties: initialSampleRate host",
        assertThrows(IllegalStateException.class, () -> Config.builder().build()).getMessage());
    assertThrows(NullPointerException.class, () -> Config.builder().host(null));
  }
}
