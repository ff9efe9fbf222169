package com.garnorex.myloc;

/** Reads consultar_solic_amizade.php: the same page fetch as JSONParser_Noti_My; the caller reads the rows. */
public class JSONParser_Solic_Amizade extends JSONParser_Noti_My {

}
