/*
 * Declares no fields or methods, so it carries no state or behaviour.
 */
package com.valvovo.merchant;

public class DataBindingTriggerClass {
}
