package com.lorvitia.smalllovely;

/**
 * The lost-location screen for the Chinese locale.
 */
public class LostLoctionActivity extends GoogleLostMap {
}
