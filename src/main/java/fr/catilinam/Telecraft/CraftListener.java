/*
 * Turns vanilla crafting and brewing results into custom rune items. On each crafting-grid update
 * it identifies the custom recipe by comparing the result's display name with names from
 * plugin.conf. It then checks the ingredients through plugin.stU.RuneHaveMemory, and either writes
 * coordinates, a world name, a memory code and lore into the result or swaps the result for air.
 * On brewing completion it reads the ingredient slot and rewrites matching bottles in place,
 * carrying stored coordinates from ingredient or bottle to output. Both handlers share the scratch
 * fields setX, setY, setZ and setWorld, and each branch fills them from persistent data before
 * writing them out in the same pass.
 */
package main.java.fr.catilinam.Telecraft;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionType;

public class CraftListener implements Listener{
    
    /**
     * Set only by the constructor. Every handler goes through it to reach config names (conf),
     * persistent-data keys (stMetas) and the helper calls on stU, so it must be non-null before
     * any event arrives.
     */
    Telecraft plugin;

    public CraftListener(Telecraft instance)
    {
            this.plugin = instance;
    }

    /**
     * Scratch storage shared by both handlers. Each branch that uses these fields reads all four
     * from an item's persistent data right before writing them to its output, so nothing carries
     * over between events. Unboxing the Double from get requires each coordinate key to be present
     * on the source item.
     */
    private double setX = 0, setY = 0 , setZ = 0;
    private String setWorld = "";

    /**
     * Runs each time the crafting grid changes. Exactly one branch runs, chosen by the result's
     * display name. Any name that matches no configured name leaves the result untouched, so
     * ordinary recipes pass through.
     */
    @EventHandler
    public final void onPLayerCraft(PrepareItemCraftEvent e) 
    {

        CraftingInventory inventory = e.getInventory();    

        // Leaves when the grid matches no recipe. The next line also needs the result to have item
        // meta.
        if(inventory.getResult() == null){ return; }                // sécuritée anticrash
        // The display name is the only thing used to tell the custom recipes apart. Two config
        // names set to the same string would make the later branch unreachable, because the first
        // equal comparison wins.
        String resultname = inventory.getResult().getItemMeta().getDisplayName();

        String confnameBloc =       plugin.conf.NAME_StrangeBloc;           //on return les string de config
        String confnameRune =       plugin.conf.NAME_StrangeRune;
        String confnameSpawnRune =  plugin.conf.NAME_SpawnRune;
        String confnameDeathRune =  plugin.conf.NAME_DeathRune;
        String confnamePieceOfRune= plugin.conf.NAME_PieceOfRune;
        String confnameStrangeArrow= plugin.conf.NAME_StrangeArrow;
        String confnameChestRune=plugin.conf.NAME_ChestRune;
        
        // Set by any branch whose ingredient check passes. Every branch except the Strange Rune
        // one empties the result when this stays false.
        boolean runeisok = false;
        
/*-------------------------------STRANGE BLOC-----------------------------*/
        if(resultname.equals(confnameBloc))
        {
            // Every slot for which RuneHaveMemory returns 2 (the code the spawn rune branch below
            // writes) feeds TransectMetaHolderCords with mode 3. Each call receives the current
            // result, so with two qualifying slots the second call works on the stack the first
            // one produced.
            ItemStack[] items = inventory.getContents();
            for(ItemStack item : items)
            {
                if(plugin.stU.RuneHaveMemory(item) == 2)
                {
                    runeisok=true;
                    inventory.setResult(plugin.stU.TransectMetaHolderCords(item, inventory.getResult(), 3));
                }
            }
            
            // Without a qualifying rune in the grid the output becomes air, so the recipe cannot
            // be taken with plain ingredients alone.
            if(!runeisok){inventory.setResult(new ItemStack(Material.AIR));}
        }

/*-------------------------------STRANGE RUNE---------------------------*/

        else if(resultname.equals(confnameRune))
        {    
            // The recipe output is kept aside and the result is cleared first, so it comes back
            // only when the combination below is valid.
            ItemStack resulttemp = inventory.getResult();                           //on conserve l'output au cas où
            inventory.setResult(new ItemStack(Material.AIR));                       //on setto l'output a défaut
            
            ItemStack[] items = inventory.getContents();                            //on retourne l'inventaire
            boolean isusedrune = false; boolean isnewcraft = false; boolean isreinitcraft = false;
            

            // Each slot sets at most one flag. A slot that RuneHaveMemory scores at 0 or above
            // counts as a rune and is not tested for type. Empty slots are passed to
            // RuneHaveMemory too, so it must accept null, while the two type tests guard against
            // null themselves.
            for(ItemStack item : items)                                             //on compte les runes, les ender eyes et le soul sand
            {
                
                if(plugin.stU.RuneHaveMemory(item) >= 0){isusedrune = true;}        //on check si l'un d'eux est une rune
                else if(item != null && item.getType() == Material.ENDER_EYE){isnewcraft = true;}              //si c'est un endereye c'est donc une nouvelle rune
                else if(item != null && item.getType() == Material.SOUL_SAND){isreinitcraft = true;}


            }

            // The two accepted mixes are an ender eye with no rune and no soul sand, or a rune
            // with soul sand and no ender eye. For example, rune plus ender eye sets isusedrune
            // and isnewcraft, neither condition holds, and the output stays air.
            if((isnewcraft && !isusedrune && !isreinitcraft) || (isusedrune && isreinitcraft && !isnewcraft))  { inventory.setResult(resulttemp); }//nouveau craft ou reinit valide : on remet l'output
        }
        
/*----------------------------STRANGE SPAWN RUNE-------------------*/
        else if(resultname.equals(confnameSpawnRune))
        {
            
                        ItemStack[] items = inventory.getContents();                     

                        // A slot qualifies when RuneHaveMemory returns 0 and its display name
                        // differs from the spawn rune name. The name test reads item meta, so a
                        // slot scoring 0 must be non-null with meta.
                        for(ItemStack item : items)
                        {
                            if(plugin.stU.RuneHaveMemory(item) == 0 && !item.getItemMeta().getDisplayName().equals(confnameSpawnRune))             //est ce que il y a une rune dedans qui n'a pas de memoires ?
                            {
                                // Prints to the server console on every grid update that has a
                                // qualifying rune, not only when the item is taken.
                                System.out.println("item saved to rune :" + plugin.stU.RuneHaveMemory(item));
                                runeisok=true;
                                // The coordinates come from the spawn point of the world that
                                // holds the crafting inventory, not from the crafting block
                                // itself. getLocation() must return a location for this chain to
                                // work.
                                Location curlocation = e.getInventory().getLocation().getWorld().getSpawnLocation(); //on récupere le spawn du monde du craft
                                ItemMeta itemMeta = inventory.getResult().getItemMeta();
                                itemMeta.getPersistentDataContainer().set(plugin.stMetas.coordsX,PersistentDataType.DOUBLE, curlocation.getX());      //on enregistre les coords et le monde
                                itemMeta.getPersistentDataContainer().set(plugin.stMetas.coordsY,PersistentDataType.DOUBLE, curlocation.getY());
                                itemMeta.getPersistentDataContainer().set(plugin.stMetas.coordsZ,PersistentDataType.DOUBLE, curlocation.getZ());
                                itemMeta.getPersistentDataContainer().set(plugin.stMetas.coordworld, PersistentDataType.STRING, curlocation.getWorld().getName());
                                // Code 2 is the value the Strange Bloc and Piece Of branches look
                                // for, so a rune made here can serve as their ingredient.
                                itemMeta.getPersistentDataContainer().set(plugin.stMetas.hasMemory, PersistentDataType.INTEGER, 2);                  //on declare le craft comme une rune memoirisatrice son value est de 2
                                List<String> lore = new ArrayList<>();
                                lore.add(plugin.conf.NAME_Runememorylord);
                                // The second lore line names the world, for example "world Spawn"
                                // for a world named "world".
                                lore.add(e.getInventory().getLocation().getWorld().getName() + " Spawn");
                    
                                itemMeta.setLore(lore);
                    
                                // The edited meta is stored back on the current result. A second
                                // qualifying slot would repeat the same writes with the same
                                // values.
                                inventory.getResult().setItemMeta(itemMeta);                                                          
                            }
                        }

                if(!runeisok){inventory.setResult(new ItemStack(Material.AIR));}
                
        }

        else if(resultname.equals(confnameChestRune)) // for chest rune
        {
           
            ItemStack[] items = inventory.getContents();                     

            for(ItemStack item : items)
            {
                // Uses the same qualifying test as the spawn rune, with the chest rune name
                // excluded instead.
                if(plugin.stU.RuneHaveMemory(item) == 0 && !item.getItemMeta().getDisplayName().equals(confnameChestRune))             
                {
                    
                    runeisok=true;
                    ItemMeta itemMeta = inventory.getResult().getItemMeta();  //             la on ajoute un nouveau persistch container special qui contiendra un type custom d'item standard
                    // The configured capacity sets both the array length and the lore total. It
                    // must not be negative, because creating the array would then throw
                    // NegativeArraySizeException.
                    int runeMaxSize =plugin.conf.ATR_ChestRuneSize;
                    // A new array holds only null entries, so the rune starts as an empty store of
                    // runeMaxSize slots, saved through PersistentChestContainer under
                    // storedInventory.
                    ItemStack[] putContent =new ItemStack[runeMaxSize];
                    itemMeta.getPersistentDataContainer().set(plugin.stMetas.storedInventory,new PersistentChestContainer(), putContent);
                    itemMeta.getPersistentDataContainer().set(plugin.stMetas.hasMemory, PersistentDataType.INTEGER, 7);                  //on declare le craft comme une chest rune son value est de 7
                    List<String> lore = new ArrayList<>();
                    lore.add(plugin.conf.NAME_Runememorylord);
                    // Shows the fill level as used over capacity. With a size of 27 a fresh rune
                    // reads "0/27".
                    lore.add(ChatColor.LIGHT_PURPLE+"0/"+runeMaxSize);
        
                    itemMeta.setLore(lore);
        
                    inventory.getResult().setItemMeta(itemMeta);                                                          
                }
            }

            if(!runeisok){inventory.setResult(new ItemStack(Material.AIR));}
            
        }
        
        else if(resultname.equals(confnameDeathRune))
        {
            
            ItemStack[] items = inventory.getContents();                     

            for(ItemStack item : items)
            {
                // Uses the same qualifying test again, with the death rune name excluded.
                if(plugin.stU.RuneHaveMemory(item) == 0 && !item.getItemMeta().getDisplayName().equals(confnameDeathRune)) 
                {
                    
                    runeisok=true;
                    // Like the spawn rune, this records the world spawn of the crafting
                    // inventory's world, but it marks the item with code 6 instead of 2.
                    Location curlocation = e.getInventory().getLocation().getWorld().getSpawnLocation(); 
                    ItemMeta itemMeta = inventory.getResult().getItemMeta();
                    itemMeta.getPersistentDataContainer().set(plugin.stMetas.coordsX,PersistentDataType.DOUBLE, curlocation.getX());
                    itemMeta.getPersistentDataContainer().set(plugin.stMetas.coordsY,PersistentDataType.DOUBLE, curlocation.getY());
                    itemMeta.getPersistentDataContainer().set(plugin.stMetas.coordsZ,PersistentDataType.DOUBLE, curlocation.getZ());
                    itemMeta.getPersistentDataContainer().set(plugin.stMetas.coordworld, PersistentDataType.STRING, curlocation.getWorld().getName());
                    itemMeta.getPersistentDataContainer().set(plugin.stMetas.hasMemory, PersistentDataType.INTEGER, 6);                  //on declare le craft comme une death rune son value est de 6
                    List<String> lore = new ArrayList<>();
                    lore.add(plugin.conf.NAME_Runememorylord);
                    // ChatColor.MAGIC makes the client draw this lore text as constantly changing
                    // characters.
                    lore.add(ChatColor.MAGIC + "iam death");
                    
                    itemMeta.setLore(lore);
                    
                    inventory.getResult().setItemMeta(itemMeta);                                                          
                }
            }

            if(!runeisok){inventory.setResult(new ItemStack(Material.AIR));}
        
        }

/*----------------------------PIECE OF-------------------*/
        else if(resultname.equals(confnamePieceOfRune))
        {
            ItemStack[] items = inventory.getContents();
            for(ItemStack item : items)
            {
                // Same scan as the Strange Bloc branch, requiring code 2, but the result is
                // produced with mode 4.
                if(plugin.stU.RuneHaveMemory(item) == 2)
                {
                    
                    runeisok=true;
                    inventory.setResult(plugin.stU.TransectMetaHolderCords(item, inventory.getResult(), 4)); //4 signifie item du held object
                }
            }
            if(!runeisok){inventory.setResult(new ItemStack(Material.AIR));}
        }
/*-------------------------------STRANGE ARROW------------------------------*/
        else if(resultname.equals(confnameStrangeArrow))
        {
             
            ItemStack[] items = inventory.getContents();
            for(ItemStack item : items)
            {
                // Code 5 is the value this class writes on potion runes during brewing and on the
                // arrow it builds here.
                if(plugin.stU.RuneHaveMemory(item) == 5)//5 signifie une potion rune
                {
                    runeisok=true; 
                    ItemMeta ingmeta=item.getItemMeta();
                    PersistentDataContainer ingredientcontainer= ingmeta.getPersistentDataContainer();
                    // The source must carry all three coordinates and the world name, or unboxing
                    // throws before any output is built.
                    setX = ingredientcontainer.get(plugin.stMetas.coordsX, PersistentDataType.DOUBLE);
                    setY = ingredientcontainer.get(plugin.stMetas.coordsY, PersistentDataType.DOUBLE);
                    setZ = ingredientcontainer.get(plugin.stMetas.coordsZ, PersistentDataType.DOUBLE);
                    setWorld = ingredientcontainer.get(plugin.stMetas.coordworld, PersistentDataType.STRING);

                    // The recipe's own output serves only as the name key. A new tipped-arrow
                    // stack of amount 1 replaces it regardless of the recipe's yield.
                    ItemStack resultarrow = new ItemStack(Material.TIPPED_ARROW);

                    // The cast holds because tipped arrows carry PotionMeta.
                    PotionMeta potionMeta = (PotionMeta) resultarrow.getItemMeta();
                    // A MUNDANE base with a purple colour override gives the arrow its look. The
                    // custom behaviour lives only in the persistent data written below.
                    PotionData NewPotionData = new PotionData(PotionType.MUNDANE);

                   

                    potionMeta.setBasePotionData(NewPotionData);
                    potionMeta.setColor(Color.PURPLE);
                    // Level 1 Unbreaking with ignoreLevelRestriction true, hidden by
                    // HIDE_ENCHANTS, leaves only the enchantment glint visible.
                    potionMeta.addEnchant(Enchantment.DURABILITY,1, true); 
                    potionMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                    potionMeta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);

                    
                    potionMeta.getPersistentDataContainer().set(plugin.stMetas.coordsX, PersistentDataType.DOUBLE, setX);
                    potionMeta.getPersistentDataContainer().set(plugin.stMetas.coordsY, PersistentDataType.DOUBLE, setY);
                    potionMeta.getPersistentDataContainer().set(plugin.stMetas.coordsZ, PersistentDataType.DOUBLE, setZ);
                    potionMeta.getPersistentDataContainer().set(plugin.stMetas.coordworld, PersistentDataType.STRING, setWorld);

                    potionMeta.getPersistentDataContainer().set(plugin.stMetas.hasMemory, PersistentDataType.INTEGER, 5);//on déclare que l'on est une potion rune pour après
                    
                    // Copies the ingredient's lore, so the arrow shows the same destination lines
                    // as the rune it came from.
                    potionMeta.setLore(ingmeta.getLore());
                    potionMeta.setDisplayName(plugin.conf.NAME_StrangeArrow);
                    resultarrow.setItemMeta(potionMeta);
                    // Stays the result only while this rune remains in the grid, because the event
                    // runs again on every grid change.
                    inventory.setResult(resultarrow);

                }
            }
            if(!runeisok){inventory.setResult(new ItemStack(Material.AIR));}
        }
     
    }

    /**
     * Runs when a brewing cycle finishes. It changes the meta, and in two branches the material,
     * of stacks taken from getStorageContents, using the ingredient slot to pick the conversion.
     */
    @EventHandler
    public final void onBrewEvent(BrewEvent e)
    {
        BrewerInventory brewer = e.getContents();
        // The first test passes this stack to RuneHaveMemory as is. The two else-if branches call
        // getType() on it, so they need a non-null ingredient.
        ItemStack ingredient = brewer.getIngredient();

/*-----------------------------PIECE OF INTO AWKWARD POTION-----------------------------*/
        if(plugin.stU.RuneHaveMemory(ingredient) == 4)//si un piece of rune est dans le slot d'ingredient
        {
        
            // Coordinates are read once from the piece and then stamped on every converted bottle,
            // so all outputs of one brew share the same destination.
            ItemMeta ingmeta=ingredient.getItemMeta();
            PersistentDataContainer ingredientcontainer= ingmeta.getPersistentDataContainer();
            setX = ingredientcontainer.get(plugin.stMetas.coordsX, PersistentDataType.DOUBLE);
            setY = ingredientcontainer.get(plugin.stMetas.coordsY, PersistentDataType.DOUBLE);
            setZ = ingredientcontainer.get(plugin.stMetas.coordsZ, PersistentDataType.DOUBLE);
            setWorld = ingredientcontainer.get(plugin.stMetas.coordworld, PersistentDataType.STRING);
        
            
            // Empty bottle slots come back as null and are skipped by the next check.
            for(ItemStack item : e.getContents().getStorageContents())//et on boucle tous les items
            {
                if(item != null)
                {
                    // Only bottles that RuneHaveMemory scores at -1 are converted, so a bottle
                    // that already carries code 5 is left alone.
                    if(plugin.stU.RuneHaveMemory(item) == -1)
                    {       
                        if(item.getType() == Material.POTION)
                        {
                                PotionMeta potionMeta = (PotionMeta) item.getItemMeta();
                                // Only awkward potions qualify. For example, with one awkward, one
                                // water and one potion-rune bottle, only the awkward bottle
                                // changes.
                                if(potionMeta.getBasePotionData().getType() == PotionType.AWKWARD)
                                {
                                    
                                    // Invisibility base with the default flags (not extended, not
                                    // upgraded), recoloured purple below.
                                    PotionData NewPotionData = new PotionData(PotionType.INVISIBILITY);

                                    potionMeta.setBasePotionData(NewPotionData);
                                    potionMeta.setColor(Color.PURPLE);
                                    potionMeta.addEnchant(Enchantment.DURABILITY,1, true); 
                                    potionMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                                    potionMeta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);

                                    
                                    potionMeta.getPersistentDataContainer().set(plugin.stMetas.coordsX, PersistentDataType.DOUBLE, setX);
                                    potionMeta.getPersistentDataContainer().set(plugin.stMetas.coordsY, PersistentDataType.DOUBLE, setY);
                                    potionMeta.getPersistentDataContainer().set(plugin.stMetas.coordsZ, PersistentDataType.DOUBLE, setZ);
                                    potionMeta.getPersistentDataContainer().set(plugin.stMetas.coordworld, PersistentDataType.STRING, setWorld);

                                    potionMeta.getPersistentDataContainer().set(plugin.stMetas.hasMemory, PersistentDataType.INTEGER, 5);//on déclare que l'on est une potion rune pour après
                                    
                                    potionMeta.setDisplayName(plugin.conf.NAME_PotionRune);
                                    // The bottle takes the ingredient's lore, so it shows the same
                                    // lines as the piece it was brewed from.
                                    potionMeta.setLore(ingmeta.getLore());
                                    item.setItemMeta(potionMeta);
                                }
                        
                        }

                    }
                }

            }

        }
          //POTION RUNE CONVERT TO SPLASH
        else if(ingredient.getType() == Material.GUNPOWDER)
        {
            // With gunpowder in the ingredient slot, each drinkable bottle carrying code 5 becomes
            // a splash potion. Bottles of any other type or code are left as they are.
            for(ItemStack splashitem : e.getContents().getStorageContents())
            {
                if(splashitem != null)
                {
                    
                    if(plugin.stU.RuneHaveMemory(splashitem) == 5 && splashitem.getType()  == Material.POTION)//5 signifie une potion rune
                    {
                        
                        PotionMeta potionMeta = (PotionMeta) splashitem.getItemMeta();
                        PersistentDataContainer potioncontainer= potionMeta.getPersistentDataContainer();
                        // The coordinates are read from the bottle itself and written back
                        // unchanged, so the destination survives the conversion.
                        setX =  potioncontainer.get(plugin.stMetas.coordsX, PersistentDataType.DOUBLE);
                        setY = potioncontainer.get(plugin.stMetas.coordsY, PersistentDataType.DOUBLE);
                        setZ = potioncontainer.get(plugin.stMetas.coordsZ, PersistentDataType.DOUBLE);
                        setWorld = potioncontainer.get(plugin.stMetas.coordworld, PersistentDataType.STRING);


                        ItemStack splashpotion =new ItemStack(Material.SPLASH_POTION);
                        PotionMeta SplashpotionMeta= (PotionMeta) splashpotion.getItemMeta();

                        // The base potion data is replaced by the one a freshly made splash potion
                        // meta starts with, so the invisibility base set at brewing does not carry
                        // over.
                        potionMeta.setBasePotionData(SplashpotionMeta.getBasePotionData());
                        potionMeta.setDisplayName(plugin.conf.NAME_SplashPotionRune);
                        potionMeta.setColor(Color.PURPLE);
                        potionMeta.addEnchant(Enchantment.DURABILITY,1, true); 
                        potionMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                        potionMeta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
                        

                        
                        potionMeta.getPersistentDataContainer().set(plugin.stMetas.coordsX, PersistentDataType.DOUBLE, setX);
                        potionMeta.getPersistentDataContainer().set(plugin.stMetas.coordsY, PersistentDataType.DOUBLE, setY);
                        potionMeta.getPersistentDataContainer().set(plugin.stMetas.coordsZ, PersistentDataType.DOUBLE, setZ);
                        potionMeta.getPersistentDataContainer().set(plugin.stMetas.coordworld, PersistentDataType.STRING, setWorld);

                        // Code 5 is written again so the dragon's breath branch and the arrow
                        // recipe still recognise the splash bottle.
                        potionMeta.getPersistentDataContainer().set(plugin.stMetas.hasMemory, PersistentDataType.INTEGER, 5);//on déclare que l'on est une potion rune pour après
                        
                        
                        // The type is changed before the meta is stored, so the edited PotionMeta
                        // is the last thing set on the stack.
                        splashitem.setType(Material.SPLASH_POTION);
                        splashitem.setItemMeta(potionMeta);
                       
                    }
                }
            }
        }
        //SPLASH CONVERT TO LINGERING

        else if (ingredient.getType() == Material.DRAGON_BREATH)
        {
            // With dragon's breath in the ingredient slot, only splash bottles carrying code 5
            // become lingering potions. A drinkable potion rune must go through the gunpowder step
            // first.
            for(ItemStack splashitem : e.getContents().getStorageContents())
            {
                if(splashitem != null)
                {
                    if(plugin.stU.RuneHaveMemory(splashitem) == 5 && splashitem.getType()  == Material.SPLASH_POTION)//5 signifie une potion rune
                    {
                        PotionMeta potionMeta = (PotionMeta) splashitem.getItemMeta();
                        PersistentDataContainer potioncontainer= potionMeta.getPersistentDataContainer();
                        setX =  potioncontainer.get(plugin.stMetas.coordsX, PersistentDataType.DOUBLE);
                        setY = potioncontainer.get(plugin.stMetas.coordsY, PersistentDataType.DOUBLE);
                        setZ = potioncontainer.get(plugin.stMetas.coordsZ, PersistentDataType.DOUBLE);
                        setWorld = potioncontainer.get(plugin.stMetas.coordworld, PersistentDataType.STRING);

                        // Resets the base to invisibility, replacing the splash default taken in
                        // the gunpowder branch.
                        PotionData NewPotionData = new PotionData(PotionType.INVISIBILITY);

                        potionMeta.setBasePotionData(NewPotionData);
                        potionMeta.setDisplayName(plugin.conf.NAME_LingeringPotionRune);
                        potionMeta.setColor(Color.PURPLE);
                        potionMeta.addEnchant(Enchantment.DURABILITY,1, true); 
                        potionMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                        potionMeta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);

                        

                        potionMeta.getPersistentDataContainer().set(plugin.stMetas.coordsX, PersistentDataType.DOUBLE, setX);
                        potionMeta.getPersistentDataContainer().set(plugin.stMetas.coordsY, PersistentDataType.DOUBLE, setY);
                        potionMeta.getPersistentDataContainer().set(plugin.stMetas.coordsZ, PersistentDataType.DOUBLE, setZ);
                        potionMeta.getPersistentDataContainer().set(plugin.stMetas.coordworld, PersistentDataType.STRING, setWorld);

                        potionMeta.getPersistentDataContainer().set(plugin.stMetas.hasMemory, PersistentDataType.INTEGER, 5);//on déclare que l'on est une potion rune pour après
                        
                        
                        // As with splash potions, the type changes before setItemMeta, so the
                        // rebuilt meta is what remains on the lingering stack.
                        splashitem.setType(Material.LINGERING_POTION);
                        splashitem.setItemMeta(potionMeta);
                        
                    }
                }
            }
        }  
        
    }
        
    }
