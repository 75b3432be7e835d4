class LevelMenu extends OptionMenu
{
  void enter()
  {
    super.enter();

    for ( int i = 0; i < GameController.missions.length; i++ )
    {
      System.out.println( Text.lookup( 110 ) + App.menuItems.unlocked[i] );

      if ( !App.menuItems.unlocked[i] )
      {
        System.out.println( Text.lookup( 111 ) + i + Text.lookup( 112 ) );
        // OptionMenu skips locked missions and draws them grey. One int mask holds bits for at
        // most 32 missions.
        disabledMask |= 1 << i;
      }
    }
  }

  LevelMenu( Scene nextScreen )
  {
    super(
      Text.lookup( 32 ),
      Text.lookup( 33 ),
      Text.lookup( 34 ),
      null,
      nextScreen );

    items = new String[GameController.missions.length];

    for ( int i = 0; i < GameController.missions.length; i++ )
    {
      items[i] = GameController.missions[i].title;
    }
  }

  void select()
  {
    App.gameCanvas.setScreen( new MissionDialog( nextScreen, selectedIndex ) );
  }
}
