/*
 * Checks how PropertiesCreator splits rows into the default, test and real properties texts.
 */
package jex.agent.reload.prop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import jex.json.JSONObject;

class PropertiesCreatorTest {

    /**
     * Puts all seven columns, with null values as given.
     */
    static JSONObject row(String id, String type, String group, String key, String value, String test, String real) {
        JSONObject json = new JSONObject();
        json.put("PRPT_ID", id);
        json.put("PRPT_TP", type);
        json.put("GRP_ID", group);
        json.put("PRPT_KEY", key);
        json.put("PRPT_VAL", value);
        json.put("PRPT_VAL_TEST", test);
        json.put("PRPT_VAL_REAL", real);
        return json;
    }

    @Test
    void eachFileTakesTheRowsWithItsOwnValueByTypeGroupAndKey() {
        PropertiesCreator creator = new PropertiesCreator();
        creator.addProperty(row("ID", "1", "DB", "MEMORY", "m", "m", "m"));
        creator.addProperty(row("ID", "2", "DB", "PLAIN", "p", null, ""));
        creator.addProperty(row("ID", "0", "ROOT", "TOP", "t", null, null));
        creator.addProperty(row("ID", "0", " ", "BLANK", "b", null, null));
        creator.addProperty(row("ID", "0", "DB", " ", "skipped", "skipped", "skipped"));
        creator.addProperty(row("ID", "0", "DB", "URL", "d", "t", null));
        creator.setProperty("DB", "USER", "scott", null, null);
        creator.endProperty();

        // Type 1 rows (MEMORY) are dropped; the type 2 row lands at the top level despite group
        // DB; ROOT and blank groups are top level; a blank key is skipped; setProperty adds USER
        // to the default text only.
        assertEquals(String.join(System.lineSeparator(), "PLAIN=p", "TOP=t", "BLANK=b", "[DB]", "URL=d", "USER=scott", ""),
                creator.getDefaultValue());
        assertEquals(String.join(System.lineSeparator(), "[DB]", "URL=t", ""), creator.getTestValue());
        // No row has a non-empty real value (null or ""), so there is no real text at all.
        assertNull(creator.getRealValue());
    }
}
