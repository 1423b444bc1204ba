/*
 * Holds three public Boolean flags, each starting false, with no serialization annotations.
 */
package com.valvovo.merchant.Module.AppConfig;

public class TutorialData {

    public Boolean beforLoginShow = false;

    public Boolean homeScreenShow = false;

    public Boolean profileScreenShow = false;

    public TutorialData() {
    }
}
