/*
 * Moves item stacks between a container block and an emerald "chest rune", keeping the stacks as
 * an ItemStack array in the rune's persistent data under plugin.stMetas.storedInventory.
 * storeChestContent pulls chest items into the rune, FillChestContent pushes rune items back into
 * empty chest slots or, when sneaking at a non-container block, opens the stored array as a
 * temporary inventory, and RunChestInv writes an edited array back into the rune. After each
 * change the rune's lore and display name are rebuilt with an "n/max" counter, where max comes
 * from plugin.stU.chestMaxSize(). getContent and setContent hide whether the target is a block
 * inventory or the player's ender chest.
 */
package main.java.fr.catilinam.Telecraft;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.EnderChest;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class ChestRune {
	/**
	 * The owning plugin; every method reads its conf flags and messages, its stU helpers and its
	 * stMetas key through this reference, so it must be set before any method runs.
	 */
	Telecraft plugin;

	public ChestRune(Telecraft instance) {
		plugin = instance;
	}
	
	// Return the inventory content of the block (or the player's ender chest), null otherwise
	public ItemStack[] getContent(Block inventoryBlock, Player p) {
		// Verify if the block is an InventoryHolder
		if (inventoryBlock.getState() instanceof InventoryHolder) {
			// Any tile state holding an inventory gives that inventory's contents; an ender chest
			// block instead gives the interacting player's own ender chest, so the same block
			// yields different items per player, and any other block gives null.
			InventoryHolder chest = (InventoryHolder) inventoryBlock.getState();
			return chest.getInventory().getContents();
		}else if(inventoryBlock.getState() instanceof EnderChest) {
			return p.getEnderChest().getContents();
		}
		return null;
	}
	
	// Set the inventory content of the block (or the player's ender chest)
	public void setContent(Block inventoryBlock, ItemStack[] newContent, Player p) {
		// Verify if the block is an InventoryHolder
		if (inventoryBlock.getState() instanceof InventoryHolder) {
			InventoryHolder chest = (InventoryHolder) inventoryBlock.getState();
			// Mirrors getContent, so the array should come from getContent on the same block and
			// player for its slot indexes to line up.
			chest.getInventory().setContents(newContent);
		}else if(inventoryBlock.getState() instanceof EnderChest) {
			p.getEnderChest().setContents(newContent);
		}
	}
	

	
	// Function that store the content of a chest in/into a rune
	public void storeChestContent(Block block, ItemStack rune, Player p) {

		// Checks run in order: container block, feature enabled in config, permission, then the
		// held item must be a rune for which RuneHaveMemory returns 7; any failure leaves both
		// chest and rune untouched.
		if(block.getState() instanceof InventoryHolder || block.getState() instanceof EnderChest) { // Verify if the block holds an inventory
			

			// chest rune disabled -> quit
			if(!plugin.conf.ATR_EnableChestRune) {return;}
			// do player haven't permission -> quit
			if(!p.hasPermission("telecraft.player.chestrune.use")) {return;}
			// not a chest rune -> quit
			if(plugin.stU.RuneHaveMemory(rune) != 7) {return;}
			
			
			// set runesize locally for chest rune
			int runeMaxSize = plugin.stU.chestMaxSize();
			
			// After both copy loops this is the number of stacks in the rune, which is shown as
			// the counter in the lore and the name.
			int itemCounter = 0; 		// in which slot do we store the item
			ItemStack[] invContent =  getContent(block,p);
			ItemStack[] putContent = new ItemStack[runeMaxSize];
			
			// get rune datas
			ItemMeta runeMeta = rune.getItemMeta();
			
			PersistentDataContainer runeContainer = runeMeta.getPersistentDataContainer();
			
			// recuperate already store content 
			if( runeContainer.has(plugin.stMetas.storedInventory, new PersistentChestContainer() ) ){
				// Stacks already in the rune are compacted to the front of putContent and the null
				// gaps dropped; anything past runeMaxSize is not copied.
				ItemStack[] runeContent = runeContainer.get(plugin.stMetas.storedInventory, new PersistentChestContainer());
			
				// put every item in a new ItemStack Array
				for(ItemStack runeItemStack : runeContent) {
					if(runeItemStack != null) {
						if(itemCounter < runeMaxSize){
							putContent[itemCounter] = runeItemStack;
							itemCounter++;
						}
					}
				}
			}
			
			
			int chestCounter = 0;		// where are we in the chest
			int newItemsCounter = 0;	// how many item did we stick into rune (for display)
			
			boolean memoryFull = false;	// is memory full
			// put items where the max size isn't reach 
			if(itemCounter < runeMaxSize){
				// chestCounter tracks the slot index so each moved stack can be nulled in
				// invContent. Emeralds that are themselves chest runes stay in the chest. Example:
				// max 27, rune holds 25, chest has stone, dirt, sand; stone and dirt move
				// (itemCounter 27), then sand reaches the else-if, memoryFull is set and the loop
				// stops, so the player is told 2 items were stored.
				for(ItemStack chestItemStack : invContent) {
					// is there an item and is the rune not full ?
					if(chestItemStack != null && itemCounter < runeMaxSize) {
						// does the chestItemStack an whole stored emerald ?
						if(chestItemStack.getType() == Material.EMERALD ) {
							if(plugin.stU.RuneHaveMemory(chestItemStack) == 7) {
								chestCounter++;
								continue;
							}else {
								putContent[itemCounter] = chestItemStack;
								invContent[chestCounter] = null;
								itemCounter++;
								newItemsCounter++;	
							}
						}else {
							putContent[itemCounter] = chestItemStack;
							invContent[chestCounter] = null;
							itemCounter++;
							newItemsCounter++;
						}
					}else if(itemCounter == runeMaxSize){
						memoryFull = true;
						break;
					}
					chestCounter++;
				}
				
			
				// The array always has runeMaxSize slots, with the stored stacks first and nulls
				// after them.
				runeContainer.set(plugin.stMetas.storedInventory, new PersistentChestContainer(), putContent );
				
				List<String> lore = new ArrayList<String>();
				lore.add(plugin.conf.NAME_Runememorylord);
				lore.add(ChatColor.LIGHT_PURPLE + "" + itemCounter +"/"+ runeMaxSize);
				p.sendMessage(ChatColor.LIGHT_PURPLE + "" + newItemsCounter + " "+plugin.conf.MSG_ChestRuneAmountStored);
				if(memoryFull) {
					p.sendMessage(ChatColor.DARK_PURPLE + plugin.conf.MSG_ChestRuneFull);
				}
				runeMeta.setLore(lore);
				
				// displayname
				String tempDisplayName = ""; 
				// Example: "Rune : 3/27" splits into ["Rune", "3/27"]; the last piece becomes " :
				// " plus colour plus "5/27", and joining gives "Rune : 5/27". A name without " : "
				// simply has the counter appended.
				String[] newDisplayName = runeMeta.getDisplayName().split(" : ");
				if(newDisplayName.length > 1) {
					newDisplayName[newDisplayName.length-1] = " : " + ChatColor.LIGHT_PURPLE + itemCounter +"/"+runeMaxSize;
					tempDisplayName = String.join("", newDisplayName);
				}else {
					tempDisplayName = runeMeta.getDisplayName()+ " : " + ChatColor.LIGHT_PURPLE + itemCounter +"/"+runeMaxSize;
				}
				
				runeMeta.setDisplayName(tempDisplayName);
				
				// when multiple runes -> dire to create new one 
				if(rune.getAmount() ==1 ) {
					rune.setItemMeta(runeMeta);
				}else {
					p.getInventory().getItemInMainHand().setAmount(rune.getAmount()-1);
					ItemStack newRune = new ItemStack(Material.EMERALD);
					newRune.setItemMeta(runeMeta);
					if(p.getInventory().firstEmpty() >= 0) {
						p.getInventory().setItem(p.getInventory().firstEmpty(), newRune);
					}
					else {
						p.getLocation().getWorld().dropItem(p.getLocation(), newRune);
					}
				}
	

				// Written only after the rune is updated, with the moved slots now null.
				setContent(block,invContent,p);

					
				block.getLocation().getWorld().playSound(block.getLocation(),Sound.BLOCK_ENCHANTMENT_TABLE_USE, 10, 0);
				block.getLocation().getWorld().spawnParticle(Particle.PORTAL, block.getLocation(), 10);
			}
			else {
				// The rune was already full before the chest was read, so nothing moves.
				p.sendMessage(ChatColor.DARK_PURPLE + plugin.conf.MSG_ChestRuneFull);
			}
		}
	}

	// function that allow to storage chest rune inventory into a chest
	public void FillChestContent(Block block, ItemStack rune, Player p) {

		int runeMaxSize = plugin.stU.chestMaxSize();
		
		if(block.getState() instanceof InventoryHolder || block.getState() instanceof EnderChest) { // Verify if the block holds an inventory
			if(!plugin.conf.ATR_EnableChestRune) {return;}
			if(!p.hasPermission("telecraft.player.chestrune.use")) {return;}
			if(plugin.stU.RuneHaveMemory(rune) != 7) {return;}
			
			// These inventory blocks are excluded; the method returns with chest and rune
			// unchanged.
			switch (block.getType()) {
				case FURNACE:
				case BLAST_FURNACE:
				case SMOKER:
				case BREWING_STAND:
				case BEACON:
				case ANVIL:
				case CARTOGRAPHY_TABLE:
				case LOOM:
				case SMITHING_TABLE:
				case GRINDSTONE:
					return;
				default:
				
				// get rune datas
				ItemMeta runeMeta = rune.getItemMeta();
					
				PersistentDataContainer runeContainer = runeMeta.getPersistentDataContainer();

				if( runeContainer.has(plugin.stMetas.storedInventory, new PersistentChestContainer() ) ){
					ItemStack[] runeChestContent = runeContainer.get(plugin.stMetas.storedInventory, new PersistentChestContainer());
					// Compacted copy of the rune's stacks, with empty slots removed, used as a
					// queue for filling.
					ArrayList<ItemStack> TempRuneContentArray = new ArrayList<ItemStack>();
					
					// trie le contenue de la rune, supprime les vide
					for(ItemStack runeItemStack : runeChestContent) {
						if(runeItemStack != null) {
							TempRuneContentArray.add(runeItemStack);
						}
					}
					
					ItemStack[] ChestContent = getContent(block,p);
					ArrayList<ItemStack> removeItem = new ArrayList<ItemStack>();
					int putCounter = 0;

					
					
					// distribute rune item in chest
					int slotCounter = 0;
					// Only empty chest slots are filled, in slot order; putCounter indexes the
					// queue. Example: 5 stored stacks and 3 empty slots place the first 3 and
					// leave 2 in the rune.
					for(ItemStack chestItemStack : ChestContent) {
						if(chestItemStack == null && putCounter < TempRuneContentArray.size()) {
							ChestContent[slotCounter] = TempRuneContentArray.get(putCounter);
							removeItem.add(TempRuneContentArray.get(putCounter));
							putCounter++;
						}
						slotCounter++;
					}
					setContent(block,ChestContent,p);
					
					// clean items from temp array
					int rmCount = 0;
					// List.remove(Object) drops the first equal element, one for each placed
					// stack, so rmCount ends equal to the number placed.
					for(ItemStack index : removeItem) {
						TempRuneContentArray.remove(index);
						rmCount++;
					}
					
					p.sendMessage(ChatColor.LIGHT_PURPLE +""+ rmCount + " " + plugin.conf.MSG_ChestRuneAmountFilled );
					
					// add items to rune check size >
					ItemStack[] newRuneContent = new ItemStack[runeMaxSize];
					
					putCounter = 0;
					// What is left is rebuilt from slot 0 into a runeMaxSize array, and putCounter
					// is reused as the stored count for the lore and name.
					for(ItemStack runeItemStack : TempRuneContentArray) {
						if(runeItemStack != null) {
							if(putCounter < runeMaxSize){
								newRuneContent[putCounter] = runeItemStack;
								putCounter++;
							}
						}
					}
					
					
					runeContainer.set(plugin.stMetas.storedInventory, new PersistentChestContainer(), newRuneContent );
					
					List<String> lore = new ArrayList<String>();
					lore.add(plugin.conf.NAME_Runememorylord);
					lore.add(ChatColor.LIGHT_PURPLE + "" + putCounter +"/"+ runeMaxSize);
					runeMeta.setLore(lore);
					
					// displayname
					String tempDisplayName = ""; 
					String[] newDisplayName = runeMeta.getDisplayName().split(" : ");
					if(newDisplayName.length > 1) {
						newDisplayName[newDisplayName.length-1] = " : " + ChatColor.LIGHT_PURPLE + putCounter +"/"+runeMaxSize;
						tempDisplayName = String.join("", newDisplayName);
					}else {
						tempDisplayName = runeMeta.getDisplayName()+ " : " + ChatColor.LIGHT_PURPLE + putCounter +"/"+runeMaxSize;
					}
					
					runeMeta.setDisplayName(tempDisplayName);
					
					// Here the meta is set on the rune stack itself whatever its amount, so no
					// stack split happens when filling.
					rune.setItemMeta(runeMeta);

					block.getLocation().getWorld().playSound(block.getLocation(),Sound.BLOCK_CONDUIT_DEACTIVATE, 10, 0);
					block.getLocation().getWorld().spawnParticle(Particle.PORTAL, block.getLocation(), 10);
					
					
					
				}
				
				
				
			}
		}else {
			// open chest sans rune
			if(p.isSneaking()) {
				// When the block holds no inventory, a sneaking player with a chest rune gets a
				// new inventory sized to the stored array's length, filled with a copy of it and
				// titled NAME_ChestRune; edits there change the rune only once an array is written
				// back, for example through RunChestInv.
				if(plugin.stU.RuneHaveMemory(rune) != 7) {return;}
				if(!plugin.conf.ATR_EnableChestRune) {return;}
				
				ItemMeta runeMeta = rune.getItemMeta();
					
				PersistentDataContainer runeContainer = runeMeta.getPersistentDataContainer();
				if( runeContainer.has(plugin.stMetas.storedInventory, new PersistentChestContainer() ) ){
					ItemStack[] runeChestContent = runeContainer.get(plugin.stMetas.storedInventory, new PersistentChestContainer());
					Inventory inv = Bukkit.createInventory(p, runeChestContent.length, plugin.conf.NAME_ChestRune);
					inv.setContents(runeChestContent);
					p.openInventory(inv);
					p.getLocation().getWorld().playSound(p.getLocation(),Sound.BLOCK_ENDER_CHEST_OPEN, 10, 1.05F);
					p.getLocation().getWorld().spawnParticle(Particle.PORTAL, p.getLocation(), 10);
				}
			}

		}	
	}

	
	// trigger to update rune when inventory is close
	public void RunChestInv(ItemStack rune, ItemStack[] chestRuneContent, Player p) {
		// The check is made on the main-hand item, not on the rune parameter.
		if(plugin.stU.RuneHaveMemory(p.getInventory().getItemInMainHand()) == 7) {
			int runeMaxSize = plugin.stU.chestMaxSize();
			// Counts non-null stacks only, for the counter; the array itself is stored unchanged.
			int countStacks = 0;
			for(ItemStack stack : chestRuneContent) {
				if(stack != null) {
					countStacks++;
				}
			}
			
			ItemMeta runeMeta = rune.getItemMeta();
					
			PersistentDataContainer runeContainer = runeMeta.getPersistentDataContainer();
	
			if( runeContainer.has(plugin.stMetas.storedInventory, new PersistentChestContainer() ) ){
				// set inv value to rune item
				runeContainer.set(plugin.stMetas.storedInventory, new PersistentChestContainer(), chestRuneContent );
				
				List<String> lore = new ArrayList<String>();
				lore.add(plugin.conf.NAME_Runememorylord);
				lore.add(ChatColor.LIGHT_PURPLE + "" + countStacks +"/"+ runeMaxSize);
				runeMeta.setLore(lore);
				
				// displayname
				String tempDisplayName = ""; 
				String[] newDisplayName = runeMeta.getDisplayName().split(" : ");
				if(newDisplayName.length > 1) {
					newDisplayName[newDisplayName.length-1] = " : " + ChatColor.LIGHT_PURPLE + countStacks +"/"+runeMaxSize;
					tempDisplayName = String.join("", newDisplayName);
				}else {
					tempDisplayName = runeMeta.getDisplayName()+ " : " + ChatColor.LIGHT_PURPLE + countStacks +"/"+runeMaxSize;
				}
				
				runeMeta.setDisplayName(tempDisplayName);
				
				// when multiple runes -> dire to create new one 
				if(rune.getAmount() ==1 ) {
					rune.setItemMeta(runeMeta);
				}else {
					p.getInventory().getItemInMainHand().setAmount(rune.getAmount()-1);
					ItemStack newRune = new ItemStack(Material.EMERALD);
					newRune.setItemMeta(runeMeta);
					if(p.getInventory().firstEmpty() >= 0) {
						p.getInventory().setItem(p.getInventory().firstEmpty(), newRune);
					}
					else {
						p.getLocation().getWorld().dropItem(p.getLocation(), newRune);
					}
				}

				
				p.getLocation().getWorld().playSound(p.getLocation(),Sound.BLOCK_ENDER_CHEST_CLOSE, 10, 1.05F);
				p.getLocation().getWorld().spawnParticle(Particle.PORTAL, p.getLocation(), 10);
			}
		}
	}
	
	
	
}
