package com.tortalor.geokeda.app.persistence;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.tortalor.geokeda.common.Constants;
import com.tortalor.geokeda.content.model.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Clase que realiza todas las operaciones de guardar datos en la caché y archivos en la aplicación
 *
 */
public class PersistenceFile {

    // MÉTODOS PÚBLICOS
    static final String VERSION_FILE_CONFIGURATION = "2";
    /**
     * Returns the file's format version (1 or 2) on success, or -1 if the file is missing, empty
     * or unreadable.
     */
    public static int readConfiguration(Context context, ArrayList<Configuration> configurations){
        // Creamos el directorio de configuración
        File d = new File(Constants.DIRECTORY_IMAGES + "/" + "configuration");

        if(!d.exists()) {
            d.mkdirs();
        }


        // A null first line (empty file) throws inside the try, leaving ret at -1.
        int ret = -1;
        // Leemos el archivo de configuraciones

        try {
            BufferedReader bufferReader = getReadFileResource(context, "/configuration", "conf.data");
            String version = bufferReader.readLine();

            // Any version other than "1" is parsed with the V2 layout.
            if(version.equals("1")){
                readConfigurationV1(bufferReader, configurations);
            } else {
                readConfigurationV2(bufferReader, configurations);
            }


            bufferReader.close();
            // Parsed only after reading succeeded; a non-numeric version still reads as V2 but
            // then throws here, returning -1 with configurations already filled.
            ret = Integer.parseInt(version);

        } catch (Exception e) {
            // No se encontró el archivo (puede que no exista o sea interno)

        }
        return ret;
    }

    /**
     * Layout per record: prov, id, then avatar, ajustes, grupos and categorias, where "*" marks an
     * empty value. A truncated record throws NullPointerException, which escapes to
     * readConfiguration.
     */
    public static void readConfigurationV1(BufferedReader bufferReader, ArrayList<Configuration> configurations){
        String receiveString;
        try {
            receiveString = bufferReader.readLine();
            while ( receiveString!= null ) {
                Configuration conf = new Configuration();
                conf.prov = receiveString;
                conf.id = bufferReader.readLine();
                conf.avatar = bufferReader.readLine().replace("*", "");
                conf.ajustes = bufferReader.readLine().replace("*", "");
                conf.grupos = bufferReader.readLine().replace("*", "");
                conf.categorias = bufferReader.readLine().replace("*", "");

                // V1 files carry no permissions, so these defaults apply: only creating events is
                // allowed.
                conf.permiso_crear_evento = true;
                conf.permiso_editar_todos_eventos = false;
                conf.permiso_moderar_imagenes = false;
                conf.permiso_borrar_comentarios = false;
                conf.permiso_evento_geokeda = false;

                configurations.add(conf);

                receiveString = bufferReader.readLine();
            }
            bufferReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same six lines as V1 followed by five permission lines; anything but the exact text "true"
     * reads as false.
     */
    public static void readConfigurationV2(BufferedReader bufferReader, ArrayList<Configuration> configurations){
        String receiveString;
        try {
            receiveString = bufferReader.readLine();
            while ( receiveString!= null ) {
                Configuration conf = new Configuration();
                conf.prov = receiveString;
                conf.id = bufferReader.readLine();
                conf.avatar = bufferReader.readLine().replace("*", "");
                conf.ajustes = bufferReader.readLine().replace("*", "");
                conf.grupos = bufferReader.readLine().replace("*", "");
                conf.categorias = bufferReader.readLine().replace("*", "");

                conf.permiso_crear_evento = bufferReader.readLine().equals("true");
                conf.permiso_editar_todos_eventos = bufferReader.readLine().equals("true");
                conf.permiso_moderar_imagenes = bufferReader.readLine().equals("true");
                conf.permiso_borrar_comentarios = bufferReader.readLine().equals("true");
                conf.permiso_evento_geokeda = bufferReader.readLine().equals("true");

                configurations.add(conf);

                receiveString = bufferReader.readLine();
            }
            bufferReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the version line, then eleven lines per configuration in the order the V2 reader
     * expects; reordering either side corrupts every record after the first.
     */
    public static boolean saveConfiguration(Context context, ArrayList<Configuration> configurations){

        // Creamos los directorios si están vacíos
        File dirImages = new File(Constants.DIRECTORY_IMAGES + "/" + "configuration");
        if(!dirImages.exists()) {
            dirImages.mkdirs();
        }
        // Escribimos el contenido del archivo de configuraciones
        boolean ok = false;
        try {
            OutputStreamWriter output = getWriteFileResource(context,  "/configuration", "conf.data");

            output.write(VERSION_FILE_CONFIGURATION);

            for(Configuration conf: configurations){
                output.write("\n" + conf.prov);
                output.write("\n" + conf.id);
                // Empty values are written as "*" so the line is never blank; the readers strip
                // "*". Any real "*" inside a value is lost on reading.
                if(!TextUtils.isEmpty(conf.avatar)){
                    output.write("\n" + conf.avatar);
                } else {
                    output.write("\n*");
                }
                if(!TextUtils.isEmpty(conf.ajustes)){
                    output.write("\n" + conf.ajustes);
                } else {
                    output.write("\n*");
                }
                if(!TextUtils.isEmpty(conf.grupos)){
                    output.write("\n" + conf.grupos);
                } else {
                    output.write("\n*");
                }
                if(!TextUtils.isEmpty(conf.categorias)){
                    output.write("\n" + conf.categorias);
                } else {
                    output.write("\n*");
                }

                if(conf.permiso_crear_evento){
                    output.write("\ntrue");
                } else {
                    output.write("\nfalse");
                }

                if(conf.permiso_editar_todos_eventos){
                    output.write("\ntrue");
                } else {
                    output.write("\nfalse");
                }

                if(conf.permiso_moderar_imagenes){
                    output.write("\ntrue");
                } else {
                    output.write("\nfalse");
                }

                if(conf.permiso_borrar_comentarios){
                    output.write("\ntrue");
                } else {
                    output.write("\nfalse");
                }

                if(conf.permiso_evento_geokeda){
                    output.write("\ntrue");
                } else {
                    output.write("\nfalse");
                }
            }
            output.close();
            // Returns false if any write fails, possibly leaving a partial file behind.
            ok = true;
        }
        catch (Exception ignored) {}


        return ok;
    }

    public static boolean saveProvinces(Context context, String XmlFileProv){
        // Creamos los directorios si están vacíos
        File dirImages = new File(Constants.DIRECTORY_IMAGES + "/" + "provinces");
        if(!dirImages.exists()) {
            dirImages.mkdirs();
        }

        boolean ok;
        try {
            // Returns false on IOException; the content is written as given with no extra newline.
            OutputStreamWriter output = getWriteFileResource(context,  "/provinces", "provinces.txt");
            output.write(XmlFileProv);
            output.close();
            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
            ok = false;
        }

        return ok;

    }

    /**
     * Devuelve el XML con las provcincias guardado en local
     * @param c context
     * @return XML con la información de las provincias
     */
    public static String readProvinces(Context c){
        String ret = "";
        BufferedReader bufferReader;
        StringBuilder stringBuilder;
        String receiveString;
        try {
            bufferReader = getReadFileResource(c,  "/provinces", "provinces.txt");
            stringBuilder = new StringBuilder();

            // Lines are joined without their line breaks, so the returned text has every newline
            // removed.
            while ( (receiveString = bufferReader.readLine()) != null ) {
                stringBuilder.append(receiveString);
            }


            ret = stringBuilder.toString();
            bufferReader.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Comprueba si hay que escribir en el almacenamiento interno o externo de la aplicación y
     * devuelve el OuputStreamWriter para poder escribir.
     * @param context contexto
     * @param nameFile Nombre del fichero. Debe ser el nombre recibido del servidor.
     * @return OuputStreamWriter en el que escribir
     * @throws FileNotFoundException
     */
    private static OutputStreamWriter getWriteFileResource(Context context, String path, String nameFile)
            throws FileNotFoundException {
        OutputStreamWriter output;
        // Si existe en memoria interna y no se puede borrar, se sigue escribiendo ahí
        boolean exsiteEnMemoriaInterna = false;
        // An existing internal copy is deleted first so the next write goes to external storage;
        // only if the delete fails does writing stay internal.
        for(String name : context.fileList()){
            if(name.equals(nameFile)){
                if(!context.deleteFile(nameFile)) {
                    exsiteEnMemoriaInterna = true;
                }
                break;
            }
        }


        // Sacamos si lo hay que guardar en interna o externa
        if(exsiteEnMemoriaInterna || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            output = new OutputStreamWriter(context.openFileOutput(nameFile, Context.MODE_PRIVATE));
        } else {
            createDirectory(Constants.DIRECTORY_IMAGES + path);
            File file = new File(Constants.DIRECTORY_IMAGES + path, nameFile);
            try {
                output = new OutputStreamWriter(new FileOutputStream(file));
            } catch (FileNotFoundException e) {
                // La carpeta no existe
                output = new OutputStreamWriter(context.openFileOutput(nameFile, Context.MODE_PRIVATE));
            }
        }

        return output;
    }

    /**
     * Devuelve el buffer reader correspondiente
     * @param context contexto
     * @param nameFile archivo a leer desde el internal storage
     * @return Buffered reader con el fichero cargado
     * @throws FileNotFoundException
     */
    private static BufferedReader getReadFileResource(Context context, String path, String nameFile)
            throws FileNotFoundException {
        BufferedReader bufferReader;
        // Comprobamos si existe el archivo en memoria interna
        boolean exsiteEnMemoriaInterna = false;
        // The internal copy wins on reads; this matches getWriteFileResource, which leaves one
        // only when it could not be deleted or external storage was unavailable.
        for(String name : context.fileList()){
            if(name.equals(nameFile)){
                exsiteEnMemoriaInterna = true;
                break;
            }
        }

        // Sacamos si lo hay que leer de interna o externa
        if(exsiteEnMemoriaInterna){
            bufferReader = new BufferedReader(new InputStreamReader(
                    context.openFileInput(nameFile)));
        } else {
            File file = new File(Constants.DIRECTORY_IMAGES + path, nameFile);
            bufferReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file)));
        }

        return bufferReader;
    }

    /**
     * Guarda una imagen en formato PNG para poder mantener su transparencia
     * @param bitmap imagen
     * @param filename nombre del archivo
     * @return String con la ruta del archivo, o null si falla
     */
    public static String saveImagePNG(Bitmap bitmap, String filename){
        // The file is written under DIRECTORY_IMAGES/cache/uploads and any existing file of the
        // same name is overwritten.
        createDirectory(Constants.DIRECTORY_IMAGES + "/cache/uploads/");
        String uriTempFile;
        try {
            FileOutputStream out =
                    new FileOutputStream(Constants.DIRECTORY_IMAGES +
                            "/cache/uploads/" + filename);
            // PNG ignores the quality value of 100; the format is lossless and keeps transparency.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            uriTempFile = Constants.DIRECTORY_IMAGES +
                        "/cache/uploads/" + filename;

        } catch (Exception e) {
            uriTempFile = null;
        }
        return uriTempFile;
    }

    /**
     * Guarda una imagen en formato JPEG
     * @param bitmap imagen
     * @param filename nombre del archivo
     * @return String con el resultado. Devuelve la URI, en forma de String
     */
    public static String saveImageJPEG(Bitmap bitmap, String path, String filename){
        // The directory created and the file written both go under DIRECTORY_FILES + path.
        createDirectory(Constants.DIRECTORY_FILES + path);
        String uriTempFile;
        try {
            File file = new File(Constants.DIRECTORY_FILES + path, filename);
            FileOutputStream out =
                    new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            uriTempFile = file.getPath();

        } catch (Exception e) {
            uriTempFile = null;
        }
        return uriTempFile;
    }
    /**
     * Guarda una imagen en formato JPEG
     * @param bitmap imagen
     * @param filename nombre del archivo
     * @return String con el resultado. Devuelve la URI, en forma de String
     */
    public static String saveImageJPEG(Bitmap bitmap, String filename){
        // Passing "/cache/uploads/" makes the created directory match the one written to.
        return saveImageJPEG(bitmap, "/cache/uploads/", filename);
    }

    /**
     * Crea el directorio si no existe
     * @param path Directorio a crear si no existe
     */
    public static void createDirectory(String path){
        // Creamos los directorios si están vacíos
        File d = new File(path);
        if(!d.exists()) {
            d.mkdirs();
        }
    }

    /**
     * Devuelve la carpeta donde guardar los ficheros que se vayan a subir temporalmente
     * @param c Contexto
     * @return Devuelve la carpeta de trabajo para los uploads
     */
    public static String getDirForSaveTempUploads(Context c) {

        // Throws NullPointerException if getExternalFilesDir returns null, for example when
        // external storage is unavailable.
        File fParent = new File(c.getExternalFilesDir(null).getPath() + "/uploads");
        if(!fParent.exists()) {
            fParent.mkdirs();
        }

        File f = new File(fParent.getPath());


        return f.getPath();
    }
}
