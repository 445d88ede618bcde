/*
 * Only stores the GameApplication it is built with; onCreate is empty and the stored reference is
 * never read here.
 */
package com.renmetra.targeted;

import com.renmetra.shared.GameApplication;

/**
 * This target's work for GameApplication's events: none at application level.
 */
public class GameApplicationEventHandler {

    public GameApplicationEventHandler(GameApplication gameApplication) {
        m_gameApplication = gameApplication;
    }

    public void onCreate() {
    }

    private final GameApplication m_gameApplication;
}
