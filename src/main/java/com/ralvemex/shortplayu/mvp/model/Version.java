package com.ralvemex.shortplayu.mvp.model;

/**
 * The upgrade check's reply; no caller reads its fields.
 */
public class Version {
}
