/*
 * Keeps the plugin's settings, item names and player messages in sync with config.yml and exposes
 * them as public fields. initConfig runs three steps in order. First, createConfig makes the data
 * folder and, only when config.yml is absent, writes locale-chosen defaults. Then initConfigVar
 * copies every key into the field of the same name. Last, checkConfig uses reflection over those
 * fields to find keys missing from the file, and fixConfig writes just those defaults, saves, and
 * re-reads all fields. The field names are therefore the contract between the class and the file,
 * and the two default builders and the reader must stay aligned.
 */
package main.java.fr.catilinam.Telecraft;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.apache.commons.lang.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

public class ConfigUtils {
	/**
	 * Package-private, so the reflective scan in checkConfig, which uses getFields and sees only
	 * public fields, never treats it as a config option.
	 */
	Telecraft plugin;

	/**
	 * Each public field below is read from the config key spelled exactly like its name.
	 * checkConfig finds them by reflection, so a new setting needs four things: a public field
	 * whose name contains ATR_, MSG_ or NAME_; a default in confDefault_ATR or in both language
	 * maps; and a read in initConfigVar.
	 */
	public boolean ATR_CostToUse;
	public String ATR_CostToUseType;
	public double ATR_CostToUseAmount;
	public String NAME_StrangeRune;
	public String NAME_SpawnRune;
	public String NAME_StrangeBloc;
	public String NAME_DeathRune;
	public String NAME_ChestRune;
	public String MSG_Removedrunes;
	public boolean ATR_EnableDeathRune;
	public int ATR_TeleportDelay_PLAYER;
	public int ATR_TeleportDelay_REDSTONE;
	public boolean ATR_SafeTeleport;
	public int ATR_SafeTeleport_MaxBlockCheck;
	public boolean ATR_TeleportMobs;
	public int ATR_Teleport_Radius;
	public int ATR_Arrow_Radius;
	public int ATR_SplashPotion_Radius;
	public int ATR_StrangeBlocDropAmount;
	public boolean ATR_Teleport_ProtectedArea;
	public boolean ATR_SplashPotion_ProtectedArea;
	public boolean ATR_Arrow_Dammages;
	public boolean ATR_StrangeBlocRedstone;
	public boolean ATR_StrangeBlocRedstoneCost;
	public boolean ATR_StrangeBlocRedstoneReverseThreshold;
	public boolean ATR_EnableChestRune;
	/**
	 * The generated header asks for a multiple of 9 up to 54. The value is stored here exactly as
	 * read, with no check against that rule.
	 */
	public int ATR_ChestRuneSize;
	public String MSG_CostToUse;
	public String NAME_Runememorylord;
	public String MSG_RuneSetMemory;
	public String MSG_RunehasMemory;
	public String MSG_CannotTeleport;
	public String MSG_CancelTeleport;
	public String MSG_EmptyRune;
	public String MSG_NoPerms;
	public String MSG_NoPermsTPRune;
	public String MSG_ProtectedArea;
	public String MSG_DeathLocationNotFound;
	public String MSG_ChestRuneFull;
	public String MSG_ChestRuneAmountStored;
	public String MSG_ChestRuneAmountFilled;
	public String NAME_SleepRune;
	public String NAME_PieceOfRune;
	public String NAME_PotionRune;
	public String NAME_SplashPotionRune;
	public String NAME_LingeringPotionRune;
	public String NAME_StrangeArrow;

	/**
	 * Only stores the plugin; nothing is read until initConfig is called.
	 */
	public ConfigUtils(Telecraft instance)
	{
		plugin = instance;
	}

	// debug value
	public boolean StDebug = false;

	/**
	 * Returns the JVM default locale as text such as "fr_FR", logging it to the console. Callers
	 * compare it by exact string, so "fr_CA" or a bare "fr" select the English defaults.
	 */
	private String GetServerLocale()
	{
		// Search for Locale
		String curLocale = "En_US";
		if (Locale.getDefault() != null) {
			curLocale = Locale.getDefault().toString();
		}
		plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[INFO][TeleCraft] Server Locale is : " + curLocale);
		return curLocale;
	}

	/**
	 * French defaults for every NAME_ and MSG_ key. It must list the same keys as confDefault_EN,
	 * because either map alone supplies all text defaults for a locale.
	 */
	private Map<String, String> confDefault_FR() {
		Map<String, String> confDefaultString = new LinkedHashMap<>();
		confDefaultString.put("NAME_StrangeRune", "Etrange Rune");
		confDefaultString.put("NAME_Runememorylord","Mémoire active");
		confDefaultString.put("NAME_SpawnRune", "Spawn Rune");
		confDefaultString.put("NAME_DeathRune", "Rune de Mort");
		confDefaultString.put("NAME_PieceOfRune", "Morceau de Rune");
		confDefaultString.put("NAME_StrangeBloc", "Etrange Bloc");
		confDefaultString.put("NAME_SleepRune", "Rune du sommeil");
		confDefaultString.put("NAME_PotionRune", "Potion de Rune");
		confDefaultString.put("NAME_SplashPotionRune", "Potion jetable de Rune");
		confDefaultString.put("NAME_LingeringPotionRune", "Potion persistante de Rune");
		confDefaultString.put("NAME_StrangeArrow", "Flêche Etrange");
		confDefaultString.put("NAME_ChestRune", "Rune Coffre");
		confDefaultString.put("MSG_CostToUse","c'est impossible dans cet état...");
		confDefaultString.put("MSG_RuneSetMemory","Cette rune retiendra cet endroit dans son âme.");
		confDefaultString.put("MSG_RunehasMemory","Cette rune à déjà retenu un endroit, si seulement je pouvait lui faire oublier...");
		confDefaultString.put("MSG_CannotTeleport","Je ne supporterai pas une autre teleportation pour le moment...");
		confDefaultString.put("MSG_CancelTeleport","La rune s'est désactivée car il n'y avait personne d'assez proche...");
		confDefaultString.put("MSG_EmptyRune","Cette rune n'a rien en tête.");
		confDefaultString.put("MSG_ChestRuneFull","mémoire pleine !");
		confDefaultString.put("MSG_ChestRuneAmountStored","stacks mis en mémoire");
		confDefaultString.put("MSG_ChestRuneAmountFilled","stacks retiré de la mémoire");
		confDefaultString.put("MSG_DeathLocationNotFound","impossible de retrouver le lieu de votre mort.");
		confDefaultString.put("MSG_NoPerms","Il ne se passe rien...");
		confDefaultString.put("MSG_NoPermsTPRune","Il ne se passe rien, peut être qu'en l'utilisant d'une autre manière...");
		confDefaultString.put("MSG_ProtectedArea","Il ne se passe rien, surement un endroit protégé...");
		// Text only; callers presumably add the count themselves.
		confDefaultString.put("MSG_Removedrunes","runes errantes supprimées");
		return (confDefaultString);
	}

	/**
	 * English defaults, used for every locale other than exactly fr_FR.
	 */
	private Map<String, String> confDefault_EN() {
		Map<String, String> confDefaultString = new LinkedHashMap<>();
		confDefaultString.put("NAME_StrangeRune", "Strange Rune");
		confDefaultString.put("NAME_Runememorylord","Memory ignited");
		confDefaultString.put("NAME_SpawnRune", "Spawn Rune");
		confDefaultString.put("NAME_PieceOfRune", "Piece of Rune");
		confDefaultString.put("NAME_StrangeBloc", "Strange Block");
		confDefaultString.put("NAME_SleepRune", "Sleep Rune");
		confDefaultString.put("NAME_DeathRune", "Death Rune");
		confDefaultString.put("NAME_PotionRune", "Rune Potion");
		confDefaultString.put("NAME_SplashPotionRune", "Splash Rune Potion");
		confDefaultString.put("NAME_LingeringPotionRune", "Lingering Rune Potion");
		confDefaultString.put("NAME_StrangeArrow", "Strange Arrow");
		confDefaultString.put("NAME_ChestRune", "Chest Rune");
		confDefaultString.put("MSG_CostToUse","it's imposible in this state...");
		confDefaultString.put("MSG_RuneSetMemory","The rune will remember this place in his soul.");
		confDefaultString.put("MSG_RunehasMemory","This rune have already memorised a location, if only i can make it forget...");
		confDefaultString.put("MSG_CannotTeleport","I'll not support yet another teleportation...");
		confDefaultString.put("MSG_CancelTeleport","The rune is deactivated because there was no one close...");
		confDefaultString.put("MSG_EmptyRune","This rune has nothing in mind.");
		confDefaultString.put("MSG_ChestRuneFull","memory full !");
		// The leading space appears meant to separate the text from a number placed before it; the
		// French version has none.
		confDefaultString.put("MSG_ChestRuneAmountStored"," stacks in memory");
		confDefaultString.put("MSG_ChestRuneAmountFilled"," stacks removed fom rune");
		confDefaultString.put("MSG_DeathLocationNotFound","sorry,but i can't find where you're death.");
		confDefaultString.put("MSG_NoPerms","Nothing happens...");
		confDefaultString.put("MSG_NoPermsTPRune","Nothing happens, maybe i need to use it in another way...");
		confDefaultString.put("MSG_ProtectedArea","Nothing happens, it's seem to be a protected area...");
		confDefaultString.put("MSG_Removedrunes","corrupted runes deleted");
		return (confDefaultString);
	}

	/**
	 * Non-text defaults. Boxed Integer, Boolean, Double and String values go into the config with
	 * their own YAML types.
	 */
	private Map<String, Object> confDefault_ATR() {
		// Written under Configuration_version. No field carries that name, so checkConfig never
		// reports it missing and initConfigVar never reads it.
		double confVersion = 1;
		Map<String, Object> confDefaultATR = new LinkedHashMap<>();
		confDefaultATR.put("Configuration_version", confVersion);
		confDefaultATR.put("ATR_TeleportDelay_PLAYER", 200);
		confDefaultATR.put("ATR_TeleportDelay_REDSTONE", 80);
		confDefaultATR.put("ATR_TeleportMobs", true);
		confDefaultATR.put("ATR_Teleport_Radius", 2);
		confDefaultATR.put("ATR_Teleport_ProtectedArea", true);
		confDefaultATR.put("ATR_SafeTeleport", true);
		confDefaultATR.put("ATR_SafeTeleport_MaxBlockCheck", 100);
		confDefaultATR.put("ATR_EnableDeathRune", false);
		confDefaultATR.put("ATR_EnableChestRune", false);
		confDefaultATR.put("ATR_ChestRuneSize", 54);
		confDefaultATR.put("ATR_SplashPotion_Radius", 1);
		confDefaultATR.put("ATR_Arrow_Radius", 0);
		confDefaultATR.put("ATR_Arrow_Dammages", false);
		confDefaultATR.put("ATR_SplashPotion_ProtectedArea", true);
		confDefaultATR.put("ATR_CostToUse", true);
		confDefaultATR.put("ATR_CostToUseType", "HUNGER");
		// Stored as an integer, but initConfigVar reads it with getDouble, which yields 3.0 from
		// this default.
		confDefaultATR.put("ATR_CostToUseAmount", 3);
		confDefaultATR.put("ATR_StrangeBlocDropAmount", 8);
		confDefaultATR.put("ATR_StrangeBlocRedstone", false);
		confDefaultATR.put("ATR_StrangeBlocRedstoneCost", false);
		confDefaultATR.put("ATR_StrangeBlocRedstoneReverseThreshold", true);
		return (confDefaultATR);
	}

	/**
	 * Registers all defaults on the config without saving; the caller must call saveConfig
	 * afterward to put them in the file.
	 */
	private void generateDefaultConf(String locale, FileConfiguration config) {
		Map <String, String> confDefault;
		// Only the exact string "fr_FR" selects French; for example "en_GB" or "de_DE" fall
		// through to English.
		switch (locale) {
			case "fr_FR":
				confDefault = confDefault_FR();
				plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[INFO][TeleCraft] Set Configuration Locale to: " + "fr_FR");
				break;
			default:
				confDefault = confDefault_EN();
				plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[INFO][TeleCraft] Set Configuration Locale to: " + "en_US");
				break;
		}
		// Becomes the comment block at the top of the saved YAML file.
		config.options().header("ATR_CostToUseType value can be : HUNGER / EXP / LIFE \n" +
								"REDSTONE CAN USE LARGE CPU RESSOURCES\n" +
								"ATR_ChestRuneSize is multiple of 9 (max 54)");
		// Setting keys come first, then the text keys. The LinkedHashMaps keep this insertion
		// order when iterated.
		for (Map.Entry<String, Object> item : confDefault_ATR().entrySet())
		{
			config.addDefault(item.getKey(), item.getValue());
		}
		for (Map.Entry<String, String> item : confDefault.entrySet())
		{
			config.addDefault(item.getKey(), item.getValue());
		}
		// Makes the registered defaults become real values, so saveConfig writes them into
		// config.yml rather than keeping them only in memory.
		config.options().copyDefaults(true);
	}

	/**
	 * Only acts when something is absent. An existing config.yml is never touched here, even if it
	 * lacks keys; checkConfig handles that case later.
	 */
	private void createConfig()
	{
		File dataFolder = plugin.getDataFolder();
		File configFile = new File(plugin.getDataFolder(), "config.yml");
		if (!dataFolder.exists())
		{
			plugin.getLogger().log(Level.INFO, ChatColor.GREEN + "Directory is missing creating it...");
			// mkdir creates only the last folder level. On failure the method goes on, and the
			// later createNewFile then throws the IOException caught below.
			if (dataFolder.mkdir())
			{
				plugin.getLogger().log(Level.INFO, ChatColor.GREEN + "Directory succesfully created");
			} else {
				plugin.getLogger().log(Level.SEVERE, ChatColor.RED + "Failed to create directory!");
			}
		}
		if (!configFile.exists())
		{
			try {
				plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[INFO][TeleCraft] Creating configuration file...");
				// An empty file exists on disk before defaults are added. If saving fails partway,
				// the next start sees the file and skips generation, leaving checkConfig to fill
				// in the keys.
				configFile.createNewFile();
				FileConfiguration config = plugin.getConfig();
				//Set Default Configuration
				generateDefaultConf(GetServerLocale(), config);
				// Writes the in-memory config, now full of copied defaults, over the empty file.
				plugin.saveConfig();
				plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[INFO][TeleCraft] Creating configuration file success");
			} catch (IOException e) {
				plugin.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ERROR][TeleCraft] Configuration file write error");
			}
		}
	}

	/**
	 * Fills every public option field from the plugin's current config. A missing key yields
	 * Bukkit's getter defaults: null for strings, false for booleans, 0 for numbers. That is why
	 * fixConfig calls this again after restoring keys.
	 */
	private void initConfigVar()
	{
		// Get values from the config
		this.NAME_StrangeRune = plugin.getConfig().getString("NAME_StrangeRune");
		this.NAME_StrangeBloc = plugin.getConfig().getString("NAME_StrangeBloc");
		this.NAME_SpawnRune = plugin.getConfig().getString("NAME_SpawnRune");
		this.NAME_SleepRune = plugin.getConfig().getString("NAME_SleepRune");
		this.NAME_PieceOfRune = plugin.getConfig().getString("NAME_PieceOfRune");
		this.NAME_Runememorylord = plugin.getConfig().getString("NAME_Runememorylord");
		this.NAME_PotionRune = plugin.getConfig().getString("NAME_PotionRune");
		this.NAME_SplashPotionRune = plugin.getConfig().getString("NAME_SplashPotionRune");
		this.NAME_LingeringPotionRune = plugin.getConfig().getString("NAME_LingeringPotionRune");
		this.NAME_StrangeArrow = plugin.getConfig().getString("NAME_StrangeArrow");
		this.NAME_DeathRune = plugin.getConfig().getString("NAME_DeathRune");
		this.NAME_ChestRune = plugin.getConfig().getString("NAME_ChestRune");
		this.ATR_Teleport_ProtectedArea = plugin.getConfig().getBoolean("ATR_Teleport_ProtectedArea");
		this.ATR_TeleportDelay_PLAYER = plugin.getConfig().getInt("ATR_TeleportDelay_PLAYER");
		this.ATR_TeleportDelay_REDSTONE = plugin.getConfig().getInt("ATR_TeleportDelay_REDSTONE");
		this.ATR_TeleportMobs = plugin.getConfig().getBoolean("ATR_TeleportMobs");
		this.ATR_Teleport_Radius = plugin.getConfig().getInt("ATR_Teleport_Radius");
		this.ATR_SplashPotion_Radius = plugin.getConfig().getInt("ATR_SplashPotion_Radius");
		this.ATR_SplashPotion_ProtectedArea = plugin.getConfig().getBoolean("ATR_SplashPotion_ProtectedArea");
		this.ATR_CostToUse = plugin.getConfig().getBoolean("ATR_CostToUse");
		this.ATR_CostToUseType = plugin.getConfig().getString("ATR_CostToUseType");
		this.ATR_CostToUseAmount = plugin.getConfig().getDouble("ATR_CostToUseAmount");
		this.ATR_Arrow_Radius = plugin.getConfig().getInt("ATR_Arrow_Radius");
		this.ATR_Arrow_Dammages = plugin.getConfig().getBoolean("ATR_Arrow_Dammages");
		this.ATR_StrangeBlocDropAmount = plugin.getConfig().getInt("ATR_StrangeBlocDropAmount");
		this.ATR_StrangeBlocRedstone = plugin.getConfig().getBoolean("ATR_StrangeBlocRedstone");
		this.ATR_StrangeBlocRedstoneCost = plugin.getConfig().getBoolean("ATR_StrangeBlocRedstoneCost");
		this.ATR_StrangeBlocRedstoneReverseThreshold = plugin.getConfig().getBoolean("ATR_StrangeBlocRedstoneReverseThreshold");
		this.ATR_SafeTeleport = plugin.getConfig().getBoolean("ATR_SafeTeleport");
		this.ATR_SafeTeleport_MaxBlockCheck = plugin.getConfig().getInt("ATR_SafeTeleport_MaxBlockCheck");
		this.ATR_EnableDeathRune = plugin.getConfig().getBoolean("ATR_EnableDeathRune");
		this.ATR_EnableChestRune = plugin.getConfig().getBoolean("ATR_EnableChestRune");
		this.ATR_ChestRuneSize = plugin.getConfig().getInt("ATR_ChestRuneSize");
		this.MSG_CostToUse = plugin.getConfig().getString("MSG_CostToUse");
		this.MSG_RuneSetMemory = plugin.getConfig().getString("MSG_RuneSetMemory");
		this.MSG_RunehasMemory = plugin.getConfig().getString("MSG_RunehasMemory");
		this.MSG_CannotTeleport = plugin.getConfig().getString("MSG_CannotTeleport");
		this.MSG_CancelTeleport = plugin.getConfig().getString("MSG_CancelTeleport");
		this.MSG_EmptyRune = plugin.getConfig().getString("MSG_EmptyRune");
		this.MSG_NoPerms = plugin.getConfig().getString("MSG_NoPerms");
		this.MSG_NoPermsTPRune = plugin.getConfig().getString("MSG_NoPermsTPRune");
		this.MSG_ProtectedArea = plugin.getConfig().getString("MSG_ProtectedArea");
		this.MSG_Removedrunes = plugin.getConfig().getString("MSG_Removedrunes");
		this.MSG_DeathLocationNotFound = plugin.getConfig().getString("MSG_DeathLocationNotFound");
		this.MSG_ChestRuneFull = plugin.getConfig().getString("MSG_ChestRuneFull");
		this.MSG_ChestRuneAmountStored = plugin.getConfig().getString("MSG_ChestRuneAmountStored");
		this.MSG_ChestRuneAmountFilled = plugin.getConfig().getString("MSG_ChestRuneAmountFilled");
	}

	/**
	 * Scans the public fields of this class for names containing ATR_, MSG_ or NAME_ and treats
	 * any such key with no value in the config as missing. Example: a hand-edited file without
	 * ATR_ChestRuneSize is logged and listed, so fixConfig restores it as 54 and the field stops
	 * holding 0.
	 */
	private void checkConfig() throws IllegalAccessException {
		FileConfiguration config = plugin.getConfig();
		List <String> missingOptions  = new ArrayList<>();
		boolean needAfix = false;
		// check configuration
		for (Field field : getClass().getFields())
		{
			// indexOfAny matches the markers anywhere in the name, not only as a prefix. StDebug
			// contains none of them and is skipped.
			if (StringUtils.indexOfAny(field.getName(), new String[]{"ATR_", "MSG_", "NAME_"}) != -1)
			{
				// get returns null only when the key has no value and no default, so a key present
				// in the file with any value passes.
				if (config.get(field.getName()) == null)
				{
					missingOptions.add(field.getName());
					plugin.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ERROR][TeleCraft] config option missing :" + field.getName());
					needAfix = true;
				}
			}
		}
		// Locale detection and the save run only when at least one key is missing, so a complete
		// file is not rewritten on startup.
		if (needAfix)
		{
			fixConfig(GetServerLocale(), config, missingOptions);
		}
	}

	/**
	 * Repairs an existing config by writing defaults only for keys named in missingOptions,
	 * leaving the user's other values as they are. The locale rule matches generateDefaultConf, so
	 * restored text follows the current server locale, not the language the file was first written
	 * in.
	 */
	private void fixConfig(String locale, FileConfiguration config, List <String> missingOptions) {
		plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[INFO][TeleCraft] apply correction to config file");
		Map <String, String> confDefault;
		switch (locale) {
			case "fr_FR":
				confDefault = confDefault_FR();
				plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[INFO][TeleCraft] Set Configuration Locale to: " + "fr_FR");
				break;
			default:
				confDefault = confDefault_EN();
				plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[INFO][TeleCraft] Set Configuration Locale to: " + "en_US");
				break;
		}
		for (Map.Entry<String, Object> item : confDefault_ATR().entrySet())
		{
			// Filtering by the missing list stops set from overwriting values the user already
			// changed.
			if (missingOptions.contains(item.getKey()))
			{
				// set writes a real value rather than a default, so saveConfig puts it into the
				// file regardless of copyDefaults.
				config.set(item.getKey(), item.getValue());
			}
		}
		for (Map.Entry<String, String> item : confDefault.entrySet())
		{
			if (missingOptions.contains(item.getKey()))
			{
				config.set(item.getKey(), item.getValue());
			}
		}
		config.options().copyDefaults(true);
		// Saves before re-reading so that the file and the fields agree.
		plugin.saveConfig();
		// Must follow the set calls. initConfig had already loaded the fields, and any missing
		// keys were left at null, false or 0 until this second read.
		initConfigVar();
		plugin.getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "[INFO][TeleCraft] missing options added");
	}

	/**
	 * Entry point for loading settings; call it before using any option field. The order matters:
	 * the file must exist before values are read, and values must be read before checkConfig can
	 * repair gaps and reload them.
	 */
	public void initConfig() throws IllegalAccessException {
		createConfig();
		initConfigVar();
		checkConfig();
	}
}
