/*
 * Declares a Realm library module bundling the StringPair, NamedCounter and LegacyConfig model
 * classes.
 */
package ir.sybevio.inside.sharedlibs.settings;

import io.realm.annotations.RealmModule;

import realm.model.LegacyConfig;
import realm.model.NamedCounter;
import realm.model.StringPair;

@RealmModule(classes = { StringPair.class, NamedCounter.class, LegacyConfig.class }, library=true)
public class SettingsModule {
}
