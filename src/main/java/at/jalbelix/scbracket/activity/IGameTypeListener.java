/*
 * Callback that receives the newly chosen EGameType when the game mode changes.
 */
package at.jalbelix.scbracket.activity;

import at.jalbelix.scbracket.datamodel.enums.EGameType;

public interface IGameTypeListener {
    void gameModeChanged(EGameType newGameType);
}
