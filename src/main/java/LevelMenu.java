/**
 * Lists each mission title from Level2.missions as a menu item and, every time the screen is
 * entered, sets the disabledMask bit of each mission whose missionReady flag is false. Choosing an
 * item opens a LevelOptionScreen for that index with the same next screen.
 */
class LevelMenu extends OptionMenu
{
  void resetScene()
  {
    super.resetScene();

    for ( int i = 0; i < Level2.missions.length; i++ )
    {
      System.out.println( Localization.getMessage( 110 ) + App.missionStore.missionReady[i] );

      if ( !App.missionStore.missionReady[i] )
      {
        System.out.println( Localization.getMessage( 111 ) + i + Localization.getMessage( 112 ) );
        disabledMask |= 1 << i;
      }
    }
  }

  LevelMenu( SceneScreen nextScreen )
  {
    super(
      Localization.getMessage( 32 ),
      Localization.getMessage( 33 ),
      Localization.getMessage( 34 ),
      null,
      nextScreen );

    options = new String[Level2.missions.length];

    for ( int i = 0; i < Level2.missions.length; i++ )
    {
      options[i] = Level2.missions[i].title;
    }
  }

  void onSelect()
  {
    App.gameCanvas.setScreen( new LevelOptionScreen( nextScreen, selected ) );
  }
}
