/*
 * Collects the shared string keys, file locations and the serial-port UUID used across the app;
 * DeviceSelectListener and PhotoSaveCallback use these keys to name Intent extras.
 */
package com.telribex.nft;

import java.util.UUID;

public class AppConstants {
	
	public static String foodItemsTable = "food_items";
	/**
	 * Ends with a slash, so databasePath + databaseFileName forms the full file path directly.
	 */
	public static String databasePath = "/data/data/com.telribex.nft/databases/";
	public static String databaseFileName = "TelribexDB_ver2.dat";
	/**
	 * Every key here is a public static non-final String, so any code can reassign it at run time
	 * and change the name other classes read and write.
	 */
	public static String selectedItemNameKey   = "selected_item_name";
	public static String selectedItemKcalKey   = "selected_item_name_kcalorie_per_100g";
	public static String selectedItemIndexKey  = "selected_item_index";
	public static String selectedItemCategoryKey = "selected_item_category";
	public static String selectedItemCategoryIdKey = "selected_item_category_catid";
	public static String selectedItemSubcategoryKey = "selected_item_subcategory";
	public static String selectedItemSubcategoryIdKey = "selected_item_subcategory_catid";
	public static String selectedItemFoodIdKey = "selected_item_food_id";
	public static String foodBarcodeKey = "food_barcode";
	public static String foodPhotoNumberKey = "food_photo_number";
	public static String foodPhoto1Key = "food_photo_1";
	public static String foodPhoto2Key = "food_photo_2";
	public static String localeKey = "locale";
	public static String sheetIdKey = "sheet_id";
	public static String rowIdKey = "row_id";
	public static String deviceAddressKey = "device_address";
	
	// Serial Port Profile UUID
	public static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	//Keys for search type
	public static String searchByDescriptionKey = "search_by_description";
	public static String searchByBarcodeKey = "search_by_barcode";
	public static String searchByFoodIdKey = "search_by_foodid";

}
