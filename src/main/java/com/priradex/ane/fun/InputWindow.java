package com.priradex.ane.fun;

/**
 * The activity's text input window; NPlayerActivity keeps a field of it and nothing calls it yet.
 */
public class InputWindow {
}
