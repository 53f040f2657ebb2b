/*
 * Empty class: it declares no fields, methods or behaviour.
 */
package com.wt.zhang_yu_yun;

public class DataBindingTriggerClass {
}
