/*
 * Converts an ItemStack array to and from bytes with Bukkit's object streams so whole inventories
 * can be kept in a persistent data container. toPrimitive and fromPrimitive mirror each other, and
 * both print any exception and return null instead of throwing.
 */
package main.java.fr.catilinam.Telecraft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

// Stores an inventory's contents as a serialized byte array in persistent data
public class PersistentChestContainer implements PersistentDataType<byte[], ItemStack[]> {


    @Override
    public Class<byte[]> getPrimitiveType() {
        return byte[].class;
    }

    @Override
    public Class<ItemStack[]> getComplexType() {
        return ItemStack[].class;
    }

    @Override
    public byte[] toPrimitive(ItemStack[] itemStacks, PersistentDataAdapterContext persistentDataAdapterContext) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            // Writes the whole array as a single object, which fromPrimitive reads back with one
            // readObject call.
            BukkitObjectOutputStream so = new BukkitObjectOutputStream(bo);
            so.writeObject(itemStacks);
            // Flushing pushes buffered object-stream bytes into bo before toByteArray copies them;
            // without it the result could be truncated.
            so.flush();
            return bo.toByteArray();
        } catch (Exception e) {
            System.out.println(e);
        }
        return null;
    }

    @Override
    public ItemStack[] fromPrimitive(byte[] b, PersistentDataAdapterContext persistentDataAdapterContext) {
        try {
            ByteArrayInputStream bi = new ByteArrayInputStream(b);
            BukkitObjectInputStream si = new BukkitObjectInputStream(bi);
            // The cast assumes the bytes came from toPrimitive; any other data raises an exception
            // that is caught below.
            return (ItemStack[]) si.readObject();
        } catch (Exception e) {
            System.out.println("chest refill error");
            System.out.println(e);
        }
        return null;
    }
}
