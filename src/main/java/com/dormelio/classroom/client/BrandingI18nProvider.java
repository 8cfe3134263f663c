/*
 * Declares an injectable source of branding text: get() supplies an I18n instance, and the nested
 * Values enum lists the property keys for lookups in it. Each constant's propName() returns its
 * key string rather than its Java name.
 */
package com.dormelio.classroom.client;

import com.dormelio.util.I18n;
import com.dormelio.util.PropertiesEnum;
import com.google.inject.ImplementedBy;

/**
 * Guice uses BrandingI18nProviderImpl when no explicit binding for this interface is configured.
 */
@ImplementedBy(BrandingI18nProviderImpl.class)
public interface BrandingI18nProvider {
    I18n get();

    enum Values implements PropertiesEnum {
        MODULE_LOADING_PROPS_FILE("module.loading.properties.file"),
        ONLINE_MODULE_PROPS_FILE("online.module.properties.file"),
        PLAYER_MODULE_PROPS_FILE("player.module.properties.file"),
        SYS_ICON("sysIcon"),
        BRANDING_LOGO("brandingLogo"),
        SPLASH_LOGO_RH("Splash.logo.rh"),
        SPLASH_LOGO_LH("Splash.logo.lh"),
        /**
         * Constant names are zero-padded but keys are not, so SPLASH_PROGRESS_00 reads
         * Splash.progress0.
         */
        SPLASH_PROGRESS_00("Splash.progress0"),
        SPLASH_PROGRESS_01("Splash.progress1"),
        SPLASH_PROGRESS_02("Splash.progress2"),
        SPLASH_PROGRESS_03("Splash.progress3"),
        SPLASH_PROGRESS_04("Splash.progress4"),
        SPLASH_PROGRESS_05("Splash.progress5"),
        APP_NAME("Collaborate.appName"),
        EDITION_NAME("Collaborate.editionName"),
        ABOUT_IMAGE("aboutImage"),
        /**
         * The empty-string concatenation still yields the single key
         * Documentation.url.moderatorsAccessibilityGuide.
         */
        MODERATORS_ACCESSIBILITY_GUIDE_URL("Documentation.url" + "" +
                                                   ".moderatorsAccessibilityGuide"),
        PARTICIPANTS_ACCESSIBILITY_GUIDE_URL
                ("Documentation.url.participantsAccessibilityGuide"),
        ESSENTIALS_MODERATOR_URL("Documentation.url.essentialsModerators"),
        ESSENTIALS_PARTICIPANTS_URL("Documentation.url.essentialsParticipants"),
        ADDITIONAL_DOCUMENTATION_URL("Documentation.url.AdditionalDocumentation");


        private String propertyName;

        Values(String nm) {
            propertyName = nm;
        }


        @Override
        public String propName() {
            // Every constant passes a literal key, so name() is reached only if null were passed.
            return propertyName == null ? name() : propertyName;
        }
    }


}
