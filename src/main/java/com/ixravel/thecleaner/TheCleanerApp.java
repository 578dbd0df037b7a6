package com.ixravel.thecleaner;

import ixravel.gamebooster.GameboosterApp;

/**
 * The application of the cleaner. It extends the game booster's application, since the cleaner's
 * code casts the application to this class and the booster's code, in the same process, to
 * GameboosterApp; the static getContext() and the Mortar root scope come from there.
 */
public class TheCleanerApp extends GameboosterApp {
}
