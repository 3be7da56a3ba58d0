/*
 * Round-trips PaidScenarios through XML. Two entries are written with fillXml inside a products
 * element and parsed back by the String constructor. Every field must survive, including a
 * description holding <, > and & characters that need escaping.
 */
package ralravan.fleetcommander.data;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlSerializer;

import java.io.StringWriter;

@RunWith(RobolectricTestRunner.class)
public class PaidScenariosTest {

	@Test
	public void readsBackWhatFillXmlWrites() throws Exception {
		// The constructor parses its argument, so an empty products element gives an empty list to
		// fill.
		PaidScenarios written = new PaidScenarios("<products></products>");
		for (int i = 1; i <= 2; i++) {
			// PaidScenario is an inner class, so each entry is created through the outer instance.
			PaidScenarios.PaidScenario ps = written.new PaidScenario();
			ps.sku = "sku_" + i;
			ps.Name = "Convoy " + i;
			ps.Description = "Escorts <" + i + "> & raiders";
			ps.xmlFile = "convoy" + i + ".xml";
			ps.background = "sea" + i;
			written.list.add(ps);
		}
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter out = new StringWriter();
		serializer.setOutput(out);
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", "products");
		// fillXml writes only the entries; the caller opens and closes the products root around
		// it.
		written.fillXml(serializer);
		serializer.endTag("", "products");
		serializer.endDocument();

		PaidScenarios read = new PaidScenarios(out.toString());
		assertEquals(2, read.list.size());
		for (int i = 0; i < 2; i++) {
			PaidScenarios.PaidScenario a = written.list.get(i);
			PaidScenarios.PaidScenario b = read.list.get(i);
			// The fields are joined in the same order for each index, so any changed field or
			// reordered entry fails the test.
			assertEquals(a.sku + a.Name + a.Description + a.xmlFile + a.background,
					b.sku + b.Name + b.Description + b.xmlFile + b.background);
		}
	}
}
