/*
 * Fixed integer view ids that BaseView and other implementers can pass to setId and findViewById
 * without qualification; BaseView itself uses STATUS for its status header and status fade and
 * NAVIGATION for its navigation fade.
 */
package lorvivan.lib;

/**
 * View identifiers shared by the base views
 */
public interface ViewInterface
{
	/**
	 * All values below are distinct; a new id must not repeat any of them, or a lookup in a layout
	 * holding both views may find the wrong one.
	 */
	int BACK = 65991666;
	int EDIT = 65991699;
	int DATE = 6583341;
	int DELETE = 65133116;
	int FAVORITE = 651116;
	int SEARCH = 6481888;
	int CLICK = 2000882;
	int COUNTER = 2651699;
	int ID = 96679941;
	int AVATAR = 65408636;
	int TEXT = 408636;
	int IMAGE = 65402636;
	int NAME = 96319941;
	int TIME = 99661104;
	int TITLE = 65403686;
	int DESCRIPTION = 65198333;
	int ADDRESS = 654869;
	int RATING = 966699941;
	int DISCOUNT = 659916;
	int LOGO = 9877741;
	int PRICE = 651114;
	int CARD = 65402633;
	int ICON = 200000882;
	int HINT = 452158;
	int CONTAINER = 453000;
	int LAYOUT = 51484514;
	int VIEW = 65841;
	int LABEL = 514514;
	int DETAIL = 99666204;
	int STATUS = 45334353;
	int NAVIGATION = 45334355;
	int FUNCTION = 99666203;
	int FUNCTION_3 = 800005;
	int FUNCTION_1 = 800006;
	int FUNCTION_2 = 800007;
	int FOOTER = 99666202;
	int HEADER = 99666201;
	int FAB = 45666655;
	int TABS = 5146514;
	int CHECK_BOX = 65413633;
	int LINE = 987779941;
}
