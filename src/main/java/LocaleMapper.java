/**
 * Under the "asia" label, keeps "zh-CN" and maps every other locale to "en"; otherwise returns the
 * input unchanged.
 */
class LocaleMapper {
    static String mapLocale(String s) {       	
        if ( Constants.label.equals("asia") )
        {
            if ( s.equals( "zh-CN" ) )
            {
                return s;	
            }
            else
            {
                return "en";
            }
        }
        
        return s;
    }
}
