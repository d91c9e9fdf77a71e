/*
 * Covers several SDK utilities: merging layouts into tabs, message translation with known and
 * unknown keys, the build version metadata, and loading app configurations and navigation
 * defaults. The apps test changes the apps file of the shared configuration and restores it in a
 * finally block.
 */
package com.telbetix.kokos.sdk.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.kokos.sdk.Metadata;
import com.telbetix.kokos.sdk.configuration.AppConfiguration;
import com.telbetix.kokos.sdk.configuration.AppNavigationConfiguration;
import com.telbetix.kokos.sdk.configuration.AppsConfigurationManager;
import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.model.App;
import com.telbetix.kokos.sdk.model.data.LayoutNode;
import com.telbetix.kokos.sdk.model.data.TelbetixLayout;
import com.telbetix.kokos.sdk.model.data.TelbetixLayoutSection;
import com.telbetix.kokos.sdk.model.data.TelbetixLayoutSectionType;
import com.telbetix.kokos.sdk.model.lang.Language;
import com.telbetix.kokos.sdk.util.exception.LocalizableException;
import com.telbetix.kokos.sdk.util.lang.UtilMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SdkUtilitiesTest {

    /**
     * Builds a node whose layout is horizontal, has the given absolute flag and holds one empty
     * section, so the merged result can be traced back to each node.
     */
    private static LayoutNode layoutNode(String name, Boolean absolute) {
        TelbetixLayout layout = new TelbetixLayout();
        layout.setHorizontal(true);
        layout.setAbsolute(absolute);
        layout.getSections().add(new TelbetixLayoutSection());
        LayoutNode node = new LayoutNode();
        node.setName(name);
        node.setTitle("Title " + name);
        node.setLayout(layout);
        return node;
    }

    @Test
    void mergesLayoutsIntoTabs() {
        // An empty list gives null. A single node's layout is returned as the same instance, not
        // wrapped in a tab.
        assertNull(DataStructureUtil.mergeLayouts(List.of()));
        LayoutNode single = layoutNode("one", null);
        assertSame(single.getLayout(), DataStructureUtil.mergeLayouts(List.of(single)));

        // With two nodes, each becomes a TAB section whose id is the node name and whose title is
        // the node title. The first section is expected to keep the horizontal flag, and the merge
        // to be absolute, since node two sets true while node one leaves it null.
        TelbetixLayout merged = DataStructureUtil.mergeLayouts(List.of(single, layoutNode("two", true)));
        assertEquals(TelbetixLayoutSectionType.TAB, merged.getSectionsType());
        assertEquals(List.of("one", "two"), merged.getSections().stream().map(TelbetixLayoutSection::getId).toList());
        assertEquals("Title two", merged.getSections().get(1).getTitle());
        assertTrue(merged.getSections().getFirst().isHorizontal());
        assertTrue(merged.isAbsolute());
    }

    @Test
    void translatesMessagesWithAndWithoutALanguage() {
        assertEquals("Unbalanced brackets, a bracket is never closed: F(", Language.getDefault().translate(UtilMessage.UNBALANCED_BRACKETS_UNCLOSED, "F("));
        // An unknown key translates to the key text itself.
        assertEquals("no.such.key", Language.getDefault().translate(() -> "no.such.key"));
        LocalizableException exception = new LocalizableException(UtilMessage.PRINTER_COLUMNS_AFTER_ROWS, "a", null);
        // getMessage gives the key followed by the arguments joined by commas, with null printed
        // as null. getLocalizedMessage gives the translated text instead.
        assertEquals("util.printer.columnsAfterRows: a, null", exception.getMessage());
        assertEquals("Columns cannot be printed after rows", exception.getLocalizedMessage(Language.getDefault()));
        // A null message key gives Unknown error.
        assertEquals("Unknown error", new LocalizableException(null).getLocalizedMessage(Language.getDefault()));
    }

    @Test
    void readsTheVersionOfTheBuild() {
        // The system properties kokos.version and kokos.revision must be set for this test.
        // REVISION is expected to be the revision cut to at most seven characters, and Math.min
        // keeps a shorter revision whole.
        assertEquals(System.getProperty("kokos.version"), Metadata.VERSION);
        String revision = System.getProperty("kokos.revision");
        assertEquals(revision.substring(0, Math.min(7, revision.length())), Metadata.REVISION);
    }

    @Test
    void readsAppsAndTheirNavigation() throws Exception {
        com.telbetix.kokos.TestKokos.address();
        Map<String, App> apps = AppsConfigurationManager.load();
        // The apps file is expected to define legacy and standard. The keys are sorted before
        // comparing because the map gives no fixed order.
        assertEquals(List.of("legacy", "standard"), apps.keySet().stream().sorted().toList());
        assertTrue(apps.get("legacy").getDevelop());
        assertEquals(Path.of("src/test/resources/libs/flows"), apps.get("standard").getLibraries().get("flows").getPath());
        MicroExecutorBaseConfiguration configuration = MicroExecutorBaseConfiguration.getInstance();
        String appsFile = configuration.getAppsFile();
        // Points the shared configuration at a temporary YAML file that sets develop for standard.
        // This checks that load reads the file currently named by getAppsFile.
        configuration.setAppsFile(Files.writeString(Files.createTempFile("apps", ".yaml"), "environments: {standard: {develop: true}}").toString());
        try {
            assertTrue(AppsConfigurationManager.load().get("standard").getDevelop());
        } finally {
            // Restores the original path even when the assertion fails, so later loads see the
            // real apps.
            configuration.setAppsFile(appsFile);
        }

        // Only useTooltip is given, and the other two flags are expected to default to true.
        AppNavigationConfiguration navigation = new ObjectMapper().readValue("{\"navigation\":{\"useTooltip\":false}}", AppConfiguration.class).getNavigation();
        assertFalse(navigation.useTooltip());
        assertTrue(navigation.useToolbarState() && navigation.useAdditionalColumns());
    }
}
