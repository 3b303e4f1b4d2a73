package net.rennedor.opengl;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.khronos.opengles.GL11;

public class AnimatedMeshLoader {

	/**
	 * Texture names associated with this model.
	 */
	private Vector textureNames = null;
	
	/**
	 * Number of GLMeshes acquires not yet released.
	 */
	int refCount = 0;
		
	/**
	 * Native object id from nativeGLObject; 0 means no object, which release, restore and
	 * loadModel test before freeing or restoring.
	 */
	private long handle = 0;
	
	/**
	 * Divisor that converts frame counts into milliseconds in playAnimation.
	 */
	private int ticksPerSecond = 4800;
	
	/**
	 * Playback position in milliseconds, written by playAnimation and zeroed by startAnimation
	 * when firstTime is set.
	 */
	private long animationTime = 0;
	private String currentAnimation = "";
		
	/**
	 * One keyframe of one bone: index is the key's frame number, and channels holds rotation (4
	 * floats), scale and position (3 floats each) at slots 0, 1 and 2, left null when no key of
	 * that type exists at that frame.
	 */
	private class FrameData{
		int index = 0;
		float[] channels[] = new float[3][];		
	}
	
	/**
	 * One animated bone; entries are keyed by frame number so rotation, scale and position keys
	 * for the same frame merge into one FrameData.
	 */
	private class EntryTable {
		String name;
		HashMap<Integer, FrameData> entries = new HashMap<Integer, FrameData>();	
	}
	/**
	 * One animation set collected before native registration; count holds the highest frame index
	 * met in its keys.
	 */
	private class ItemSequence {
		String name;
		int count = 0;
		Vector<EntryTable> items = new Vector<EntryTable>();
	}

	
	/**
	 * textureNames must exist before loadModel runs, because readTextureFilename adds to it during
	 * parsing.
	 */
	public AnimatedMeshLoader(Context context, String file){
		textureNames = new Vector();
		
		loadModel(context, file, -1);
	}
		
	
	/**
	 * Consumes lines up to the '}' that matches an already-read '{', recursing on each nested '{'
	 * line so inner closing braces don't end the skip early; end of stream or an IOException also
	 * ends it.
	 */
	private void skipBlock(BufferedReader file){
		try{
			String line = file.readLine();
			while (line != null){
				line = line.trim();
				if (line.endsWith("}"))
					return;
				else if (line.endsWith("{"))
					skipBlock(file);
				
				line = file.readLine();
			}
		}catch (IOException ex){
			
		}
	}
	
		
	/**
	 * Reads a Mesh body after its opening line: a vertex count, one "x;y;z;" line per vertex,
	 * blank lines, a face count, one "n;i0,i1,...;" line per face, then optional sub-blocks in any
	 * order until the mesh's closing brace.
	 */
	private boolean readMesh(Context context, BufferedReader file, long frame){
		try{
			//Create mesh
			long mesh = GLMeshes.nativeAddMesh(frame);
			
			//Read vertex list
			String[] numbers = file.readLine().trim().split(";");
			// A count line "4;" gives 4 vertices, so 12 floats.
			float[] vertexList = new float[Integer.parseInt(numbers[0]) * 3];
			for (int i = 0; i < vertexList.length / 3; ++i){
				numbers = file.readLine().trim().split(";");
				vertexList[i * 3] = Float.parseFloat(numbers[0]);
				vertexList[i * 3 + 1] = Float.parseFloat(numbers[1]);
				vertexList[i * 3 + 2] = Float.parseFloat(numbers[2]);
			}
			GLMeshes.nativeSetMeshVertexList(mesh, vertexList);
			
			//Read vertex indexes
			String line;
			// Blank lines may separate the vertex list from the face count.
			do{
				line = file.readLine().trim();
			}while(line.equals(""));
			numbers = line.split(";");
			for (int i = 0; i < Integer.parseInt(numbers[0]); ++i){
				String[] parts = file.readLine().trim().split(";");
				String[] indexValues = parts[1].split(",");
				// For "3;0,1,2;," parts[0] is "3" and parts[1] is "0,1,2", giving a three-index
				// face.
				short[] indexes = new short[Short.parseShort(parts[0])];
				// Indices are stored back to front, so 0,1,2 becomes 2,1,0, which flips the
				// winding of every face.
				for (int j= 0; j < indexes.length; ++j)
					indexes[j] = Short.parseShort(indexValues[indexes.length - 1 - j]);
				GLMeshes.nativeAddMeshVertexIndexes(mesh, indexes);
			}
			
			//Note: Order of optional parameters is not fixed
			line = file.readLine();
			while (line != null){
				line = line.trim();
				// Sub-blocks consume their own braces, so the first '}' seen here closes this
				// mesh.
				if (line.endsWith("}"))
					return true;
				else if (line.equals(""))
					line = file.readLine();
				else if (line.endsWith("{")){
					if (line.startsWith("MeshMaterialList")){
						// A failing material list aborts the mesh; the results of the normal,
						// texture and skin weight readers are not checked.
						if (readMeshMaterials(context, file, mesh) == false)
							return false;
					}else if (line.startsWith("MeshNormals"))
						readMeshNormals(file, mesh);
					else if (line.startsWith("MeshTextureCoords"))
						readMeshTextureCoords(file, mesh);
					else if (line.startsWith("SkinWeights"))
						readSkinWeights(file, mesh);
					else
						skipBlock(file);
					
					line = file.readLine();
				}else //Assume name...
					line = file.readLine();
				
			}			
		}catch (IOException ex){	
			return false;
		}
		return true;		
	}
	
	
	/**
	 * Creates a native frame under parent, then handles nested Mesh, FrameTransformMatrix and
	 * Frame blocks, recursing for child frames so the native hierarchy mirrors the file's nesting.
	 */
	private boolean readFrame(Context context, BufferedReader file, long parent, String name){
		try{
			//Create frame
			long frame = GLMeshes.nativeAddFrame(handle, parent, name);
			
			String line = file.readLine();
			while (line != null){
				line = line.trim();
				if (line.endsWith("}"))
					return true;
				else if (line.equals(""))
					line = file.readLine();				
				else if (line.endsWith("{")){
					if (line.startsWith("Mesh")){
						if (readMesh(context, file, frame) == false)
							return false;
					}else if (line.startsWith("FrameTransformMatrix")){
						if (readFrameTransformMatrix(file, frame) == false)
							return false;
					}else if (line.startsWith("Frame")){
						// For "Frame Bone01 {", substring(6, length - 1) drops "Frame " and the
						// brace, leaving "Bone01 " which trims to "Bone01"; "Frame {" yields an
						// empty name.
						if (readFrame(context, file, frame, line.substring(6, line.length() - 1).trim()) == false)
							return false;	
					}else
						skipBlock(file);
					
					line = file.readLine();
				}else
					line = file.readLine();
				
			}
		}catch (IOException ex){
			return false;
		}
		return true;
	}
	
	/**
	 * Joins all lines up to the closing brace with no separator, strips ';' and '}', and splits on
	 * commas into 16 floats, so each line must end with its comma for values to stay apart.
	 */
	private boolean readFrameTransformMatrix(BufferedReader file, long frame){
		try{
			String line = file.readLine();
			String str = "";
			while (line != null){
				str += line.trim();
				if (line.trim().endsWith("}"))
					break;
				else
					line = file.readLine();
			}
			str = str.replaceAll(";", "");
			str = str.replaceAll("\\}", "");
			String[] values = str.split(",");

			float[] trans = new float[16];
			for (int i = 0; i < 16; ++i)
				trans[i] = Float.parseFloat(values[i]);
			GLMeshes.nativeSetFrameTransformMatrix(frame, trans);
		}catch(IOException ex){
			return false;
		}
		return true;
	}
		
	/**
	 * Parses every Animation block into an ItemSequence first, then registers one native set, one
	 * bone per EntryTable and one frame per FrameData, so a failing Animation returns before any
	 * native set is created.
	 */
	private boolean readAnimationSet(BufferedReader file, String name){
		try{			
			ItemSequence seq = new ItemSequence();
			seq.name = name;
			String line = file.readLine();
			while (line != null){
				line = line.trim();
				if (line.equals(""))
					line = file.readLine();
				else if (line.endsWith("}"))
					break;
				else if (line.endsWith("{")){
					if (line.startsWith("Animation")){
						if (readAnimation(file, seq) == false)
							return false;
					}else
						skipBlock(file);
					
					line = file.readLine();
				}else
					line = file.readLine();
			}
							
			
			long animationSet = GLMeshes.nativeAddAnimationSet(handle, seq.name);
			for (int i = 0; i < seq.items.size(); ++i){
				EntryTable entry = seq.items.get(i);
				
				long bone = GLMeshes.nativeAddAnimationBone(animationSet, entry.name);
				// HashMap iteration is not ordered by key, so frames reach nativeAddAnimationFrame
				// in no particular frame order.
				Set set = entry.entries.keySet();
				Iterator it = set.iterator();
				while (it.hasNext()){
					FrameData frame = entry.entries.get(it.next());
					// Channels for key types absent at this frame are passed as null.
					GLMeshes.nativeAddAnimationFrame(bone, frame.index, frame.channels[0], frame.channels[1], frame.channels[2]);
				}
			}
		}catch(IOException ex){
			return false;
		}
		return true;
	}
	
	/**
	 * Adds a fresh EntryTable to seq before parsing, so the bone exists even if the block holds no
	 * keys.
	 */
	private boolean readAnimation(BufferedReader file, ItemSequence seq){
		try{
			EntryTable entry = new EntryTable();
			seq.items.add(entry);
			
			String line = file.readLine();
			while (line != null){
				line = line.trim();

				if (line.equals(""))
					line = file.readLine();				
				else if (line.endsWith("}")){
					// A line both starting with '{' and ending with '}' is the bone reference, so
					// "{ Bone01 }" names the entry "Bone01"; any other '}' closes the Animation.
					if (line.startsWith("{")){
						//Bone name
						entry.name = line.substring(1, line.length() - 1).trim();
						line = file.readLine();
					}else
						break;
				}else if (line.endsWith("{")){
					if (line.startsWith("AnimationKey")){
						if (readAnimationKeys(file, seq, entry) == false)
							return false;
					}else
						skipBlock(file);
					
					line = file.readLine();
				}else
					line = file.readLine();
			}					
		}catch(IOException ex){
			return false;
		}
		return true;
	}
	
	/**
	 * A small state machine: step 0 reads the key type, step 1 passes over the key count, and step
	 * 2 parses each key line until the closing brace.
	 */
	private boolean readAnimationKeys(BufferedReader file, ItemSequence seq, EntryTable table){
		try{
			String line = file.readLine();
			int step = 0;
			int type = 0;
			while (line != null){
				line = line.trim();
				if (line.equals("")){
					line = file.readLine();
					continue;
				}else if (line.endsWith("}"))
					break;
				
				String[] numbers = line.split(";");
				
				if (step == 0){
					//We read keytype.
					//0 = rotateQuat, 1 = scale, 2= position; other types (4 = matrix) are passed over
					type = Integer.parseInt(numbers[0]);
					++step;
				}else if (step == 1)
					//We read nKeys
					++step;				
				else if (step == 2){
					//We read data
					int frame = Integer.parseInt(numbers[0]);
					// Looking up by frame lets rotation, scale and position keys at the same frame
					// share one FrameData.
					FrameData data = table.entries.get(frame);
					if (data == null){
						data = new FrameData();
						data.index = frame;
						table.entries.put(frame, data);
						if (seq.count < data.index)
							seq.count = data.index;
					}
					// For "10;4;0.707,0.707,0,0;;" the frame is 10, numbers[1] is the value count,
					// which is not consulted, and numbers[2] holds the values; the array size
					// comes from the key type instead.
					numbers = numbers[2].split(",");
					
					// Any other type still creates a FrameData for the frame but fills no channel.
					if (type == 0){
						data.channels[type] = new float[4];
						data.channels[type][0] = Float.parseFloat(numbers[0]);
						data.channels[type][1] = Float.parseFloat(numbers[1]);
						data.channels[type][2] = Float.parseFloat(numbers[2]);
						data.channels[type][3] = Float.parseFloat(numbers[3]);
					}else if (type == 1){
						data.channels[type] = new float[3];
						data.channels[type][0] = Float.parseFloat(numbers[0]);
						data.channels[type][1] = Float.parseFloat(numbers[1]);
						data.channels[type][2] = Float.parseFloat(numbers[2]);						
					}else if (type == 2){
						data.channels[type] = new float[3];
						data.channels[type][0] = Float.parseFloat(numbers[0]);
						data.channels[type][1] = Float.parseFloat(numbers[1]);
						data.channels[type][2] = Float.parseFloat(numbers[2]);						
					}	
				}
				
				line = file.readLine();
			}
		}catch(IOException ex){
			return false;
		}
		return true;		
	}
	
	/**
	 * Parses "4800;" into 4800, then consumes the rest of the block; an IOException yields 0.
	 */
	private int readAnimTicksPerSecond(BufferedReader file){
		int ret = 0;
		try{			
			String line = file.readLine().trim();
			line = line.replaceAll(";", "");
			ret = Integer.parseInt(line);
			
			line = file.readLine();
			while (line != null){
				line = line.trim();
				if (line.endsWith("}"))
					break;
				else if (line.equals("")){
					line = file.readLine();
					continue;
				}else if (line.endsWith("{")){
					skipBlock(file);
				}
				line = file.readLine();
			}
			
			return ret;
		}catch(IOException ex){
			return 0;
		}
	}
	
	/**
	 * Mirrors readMesh's layout: a normal count with one "x;y;z;" line each, then a face count
	 * with per-face normal indices reversed the same way as vertex indices so they line up with
	 * the flipped faces.
	 */
	private void readMeshNormals(BufferedReader file, long mesh){
		try{
			String[] vals = file.readLine().trim().split(";");
			int nNormals = Integer.parseInt(vals[0]);
			for (int i = 0; i < nNormals; ++i){
				vals = file.readLine().trim().split(";");
				float x = Float.parseFloat(vals[0]);
				float y = Float.parseFloat(vals[1]);
				float z = Float.parseFloat(vals[2]);
				GLMeshes.nativeAddMeshNormal(mesh, x,  y,  z);
			}
			//Read indexes
			vals = file.readLine().trim().split(";");
			nNormals = Integer.parseInt(vals[0]);
			for (int i = 0; i < nNormals; ++i){
				String[] parts = file.readLine().trim().split(";");
				String[] nums = parts[1].split(",");
				short[] indexes = new short[Integer.parseInt(parts[0])];
				for (int j = 0; j < indexes.length; ++j)
					indexes[j] = Short.parseShort(nums[indexes.length - 1 - j]);
				GLMeshes.nativeAddMeshNormalIndexes(mesh, indexes);
			}
			
			String line = file.readLine();
			while (line != null){
				line = line.trim();
				if (line.endsWith("}"))
					return;
				else if (line.equals("")){
					line = file.readLine();
					continue;
				}else if (line.endsWith("{"))
					skipBlock(file);
				
				line = file.readLine();
			}
		}catch(IOException ex){	
		}
	}
	
	private boolean readMeshMaterials(Context context, BufferedReader file, long mesh){
		try{
			// The material count line is discarded; materials are created per Material block
			// actually read.
			file.readLine();
			// After the face count, each face's material index sits on its own line such as "2,"
			// or "2;;", which strips to "2".
			short[] indexes = new short[Integer.parseInt(file.readLine().trim().split(";")[0])];
			for (int i = 0; i < indexes.length; ++i)
				indexes[i] = Short.parseShort(file.readLine().trim().replaceAll(",","").replaceAll(";", ""));
			GLMeshes.nativeSetMeshMaterialIndexes(mesh, indexes);
			
			String line = file.readLine();
			while (line != null){
				line = line.trim();
				// A one-line "{ Name }" reference to a top-level material is passed over.
				if (line.endsWith("}") && !line.startsWith("{"))
					return true;
				else if (line.equals(""))
					line = file.readLine();	
				
				else if (line.endsWith("{")){
					if (line.startsWith("Material")){
						if (readMaterial(context, file, mesh) == false)
							return false;
					}else
						skipBlock(file);
					
					line = file.readLine();
				}else
					line = file.readLine();
			}
		}catch(IOException ex){
			return false;
		}
		return true;
	}
	
	private void readMeshTextureCoords(BufferedReader file, long mesh){
		try{
			String[] vals = file.readLine().trim().split(";");
			float[] coords = new float[Integer.parseInt(vals[0]) * 2];
			for (int i =0; i < Integer.parseInt(vals[0]); ++i){
				String[] nums = file.readLine().trim().split(";");
				coords[i * 2] = Float.parseFloat(nums[0]);
				coords[i * 2 + 1] = Float.parseFloat(nums[1]);
			}
			GLMeshes.nativeSetMeshTextureCoords(mesh, coords);
			
			String line = file.readLine();
			while (line != null){
				line = line.trim();
				if (line.endsWith("}"))
					return;
				else if (line.equals("")){
					line = file.readLine();
					continue;
				}else if (line.endsWith("{"))
					skipBlock(file);
				
				line = file.readLine();
			}
		}catch(IOException ex){	
		}
	}
	
	/**
	 * Reads the face colour RGBA line into the ambient setting, discards the power and specular
	 * lines, and reads the emissive RGB line, then looks for a TextureFilename sub-block.
	 */
	private boolean readMaterial(Context context, BufferedReader file, long mesh){
		try{
			long material = GLMeshes.nativeAddMaterial(mesh);
			String line = null;
			
			String[] nums = file.readLine().trim().split(";");
			GLMeshes.nativeSetMaterialAmbient(material, Float.parseFloat(nums[0]), Float.parseFloat(nums[1]), Float.parseFloat(nums[2]), Float.parseFloat(nums[3]));
			file.readLine().trim().split(";");
			file.readLine().trim().split(";");
			nums = file.readLine().trim().split(";");
			GLMeshes.nativeSetMaterialEmissive(material, Float.parseFloat(nums[0]), Float.parseFloat(nums[1]), Float.parseFloat(nums[2]));
			line = file.readLine();
			while (line != null){
				line = line.trim();
				if (line.endsWith("}"))
					break;
				else if (line.equals(""))
					line = file.readLine();	
				else if (line.endsWith("{")){
					if (line.startsWith("TextureFilename")){
						readTextureFilename(context, file, material);
					}else
						skipBlock(file);
					
					line = file.readLine();
				}else
					line = file.readLine();
			}
		}catch(IOException ex){	
			return false;
		}
		return true;
	}
	
	/**
	 * For a line like "tex\\skin.png"; the quotes and ';' are stripped and the path is split on
	 * backslashes, so only the last part, skin.png, is kept.
	 */
	private void readTextureFilename(Context context, BufferedReader file, long material){
		try{
			String str = file.readLine().trim().replaceAll("\"","").replaceAll(";", "");
			String[] strs = str.split("\\\\");
			// The prefixed string is the name given to GLTextures.acquire, stored in textureNames
			// and set on the material, so release() hands back the same key; the bare file name is
			// the second argument.
			str = "file_rr_" + strs[strs.length - 1];
			
			textureNames.add(str);
			GLTextures.acquire(context, str, strs[strs.length - 1],
				GL11.GL_NEAREST, GL11.GL_NEAREST, GL11.GL_REPEAT, GL11.GL_REPEAT, false, true);
			GLMeshes.nativeSetMaterialTextureName(material, str);
			String line = file.readLine();
			while (line != null){
				line = line.trim();
				if (line.endsWith("}"))
					return;
				else if (line.equals("")){
					line = file.readLine();
					continue;
				}else if (line.endsWith("{"))
					skipBlock(file);
				
				line = file.readLine();
			}
			
		}catch(IOException ex){		
		}
	}
	
	/**
	 * Reads a quoted bone name, a vertex count, that many vertex indices and weights one per line,
	 * then a 16-float offset matrix; with a count of 0 one line is consumed in place of each list.
	 */
	private boolean readSkinWeights(BufferedReader file, long mesh){
		try{
			String line = null;
			
			String str = file.readLine().trim().replaceAll("\"", "").replaceAll(";", "");
			long weight = GLMeshes.nativeAddSkinWeight(mesh, str);
			str = file.readLine().trim().replaceAll(";", "");
			int count = Integer.parseInt(str);
			if (count > 0){
				short[] vertexIndexes = new short[count];
				for (int i = 0; i <  count; ++i){
					str = file.readLine().trim().replaceAll(",", "").replaceAll(";", "");
					vertexIndexes[i] = Short.parseShort(str);
				}
				GLMeshes.nativeSetSkinWeightVertexIndexes(weight, vertexIndexes);	
			}else
				str = file.readLine();
			
			if (count > 0){
				float[] w = new float[count];
				for (int i = 0; i < count; ++i){
					str = file.readLine().trim().replaceAll(",", "").replaceAll(";", "");
					w[i] = Float.parseFloat(str);
				}
				GLMeshes.nativeSetSkinWeightWeight(weight, w);
			}else
				str = file.readLine();
			
			str = file.readLine().trim().replaceAll(";", "");
			String[] vals = str.split(",");
			float[] matrix = new float[4 * 4];
			for (int i = 0; i < matrix.length; ++i)
				matrix[i] = Float.parseFloat(vals[i]);
			GLMeshes.nativeSetSkinWeightMatrix(weight, matrix);
			
			// Consumes remaining lines until one that is exactly "}".
			while (!(line = file.readLine().trim()).equals("}")){
			}
		}catch(IOException ex){			
			return false;
		}
		return true;
	}
	
	public int getMaxFrameValue(String name){
		return GLMeshes.nativeGetAnimationMaxFrameValue(handle, name);
	}
	
	/**
	 * A second call finds handle 0 and an empty list, so it only resets refCount.
	 */
	public void release(){
		if (handle != 0){
			GLMeshes.nativeRelease(handle);
			handle = 0;
		}
		
		for (int i = 0; i < textureNames.size(); ++i)
			GLTextures.release((String)textureNames.get(i));
		textureNames.clear();
		
		refCount = 0;
	}
			
	public void draw(float x, float y, float z, float xScale, float yScale, float zScale, float[] rotation){
		GLMeshes.nativeDraw(handle, x, y, z, true, true, xScale, yScale, zScale, rotation);
	}
	
	public void restore(Context context){
		
		if (handle != 0){
			GLMeshes.nativeRestore(handle);
		}
	}
	
	/**
	 * With firstTime false the stored animationTime is kept, so advanceAnimation resumes from
	 * where it stopped.
	 */
	public void startAnimation(String name, boolean firstTime){
		currentAnimation = name;
		if (firstTime)
			animationTime = 0;
		GLMeshes.nativeStartAnimation(handle, name, firstTime);		
	}
	
	public void setColor(boolean bUse){
		GLMeshes.nativeSetColor(handle, bUse);
	}
	
	public void setColor(boolean bUse,float[] c){
		GLMeshes.nativeSetColor(handle, bUse, c[0], c[1], c[2], c[3]);
	}

	
	//Returns whether the animation looped or not
	public boolean advanceAnimation(long timeMillisecs, boolean bLoop){
		// playAnimation writes the wrapped or clamped result back into animationTime, so repeated
		// calls accumulate elapsed time.
		return playAnimation(animationTime + timeMillisecs, bLoop);
	}
	
	/**
	 * Frees any previous native object first, so reloading replaces the model; the method argument
	 * is not read.
	 */
	public boolean loadModel(Context context, String file, int method){
		if (handle != 0){
			GLMeshes.nativeRelease(handle);
			handle = 0;
		}
		handle = GLMeshes.nativeGLObject();
			
		
		InputStream input = null;
		InputStreamReader inputReader = null;
		BufferedReader byteReader = null;
		ByteArrayInputStream byteInput = null;
		try{
			try{
				input = context.getResources().getAssets().open(file);
				inputReader = new InputStreamReader(input);
				byteReader = new BufferedReader(inputReader);
			}catch (IOException openEx){
				//Plain file could not be opened
				//Check encrypted file
				byte[] bytes = null;
				try{
					// Every ".x" in the path is replaced, e.g. "models/cat.x" becomes
					// "models/cat.mdl".
					String fileEnc = file.replace(".x", ".mdl");
					DataInputStream inputEnc = new DataInputStream(context.getResources().getAssets().open(fileEnc));
					try{
						byte[] lenInfo = new byte[4];
						int len = 0;
						inputEnc.readFully(lenInfo);
						// The payload length is a 4-byte big-endian prefix: bytes 00 00 01 00 give
						// 256.
						len = (lenInfo[0] & 0xFF) << 24;
						len += (lenInfo[1] & 0xFF) << 16;
						len += (lenInfo[2] & 0xFF) << 8;
						len += lenInfo[3] & 0xFF;
						
						bytes = new byte[len];						
						inputEnc.readFully(bytes);
					}
					finally{
						inputEnc.close();
					}
				}catch (Exception ex){
					//We got a problem, get out of here
					return false;
				}
									
				//Get key from asset file
				byte[] key = new byte[16];
				// The 16-byte AES key is read from a separate asset; if it cannot be opened the
				// IOException reaches the outer catch and the load returns false.
				DataInputStream inputKey = new DataInputStream(context.getResources().getAssets().open("kittenwalk.cad"));
				try{
					inputKey.readFully(key);
				}
				finally{
					inputKey.close();
				}
				
				try{
					SecretKeySpec spec = new SecretKeySpec(key, "AES");
					// "AES" alone leaves mode and padding to the provider's defaults, which must
					// match how the .mdl was written.
					Cipher cipher = Cipher.getInstance("AES");
					cipher.init(Cipher.DECRYPT_MODE, spec);					
					bytes = cipher.doFinal(bytes);					
				}catch (Exception ex){
					//We got exception. Get out of here
					return false;
				}

				byteInput = new ByteArrayInputStream(bytes);
				inputReader = new InputStreamReader(byteInput);
				byteReader = new BufferedReader(inputReader);
			}
			
			// A .x text file starts with an "xof" header line.
			String line = byteReader.readLine();
			if (line.startsWith("xof") == false)
				//This is not a valid .x file
				return false;
			
			line = byteReader.readLine();
			while (line != null){
				line = line.trim();
				if (line.equals("")){ 
					line = byteReader.readLine();
				}else if (line.endsWith("{")){
					if (line.startsWith("template") && line.endsWith("{")){
						//Skip template
						skipBlock(byteReader);						
					}else if (line.startsWith("Header")){ 
						//Skip that junk..
						skipBlock(byteReader);						
					}else if (line.startsWith("AnimTicksPerSecond")){
						// Without an AnimTicksPerSecond block, ticksPerSecond keeps its previous
						// value, which is the .x default of 4800 on first load.
						ticksPerSecond = readAnimTicksPerSecond(byteReader);
					}else if (line.startsWith("Frame")){
						// Top-level frames get parent 0.
						if (readFrame(context, byteReader, 0, line.substring(6, line.length() - 1).trim()) == false)
							return false;				
					}else if (line.startsWith("Mesh")){
						//We cannot read from the mesh here since we need an owner frame, so create a new frame as root..
						long frame = GLMeshes.nativeAddFrame(handle, 0, "Root");
						if (readMesh(context, byteReader, frame) == false)
							return false;				
					}else if (line.startsWith("AnimationSet")){
						// For "AnimationSet Walk {", substring(13, length - 1) drops "AnimationSet
						// " and the brace, leaving "Walk".
						if (readAnimationSet(byteReader, line.substring(13, line.length() - 1).trim()) == false)
							return false;
					}else
						skipBlock(byteReader);
					
					line = byteReader.readLine();
				}else
					line = byteReader.readLine();
			}			
		}catch (IOException ex){
			return false;
		}finally{
			// A close failure makes the load report false and skips nativeBuild.
			try{
				if (byteReader != null)
					byteReader.close();
				if (inputReader != null)
					inputReader.close();
				if (input != null)
					input.close();
				if (byteInput != null)
					byteInput.close();
			}catch(IOException ex){
				return false;
			}
		}
		// Built only after the whole file has parsed and every stream is closed.
		GLMeshes.nativeBuild(handle);
		return true;
	}
	
		public int getTicksPerSecond(){
			return ticksPerSecond;
		}
	
		/**
		 * frameCount from native is turned into a duration: 9600 frames at 4800 ticks per second
		 * gives 2000 ms, and 4 frames at 4800 gives 0 ms, which pins playback to frame 0. With a
		 * 2000 ms duration, 2500 ms loops to 500 ms, or clamps to 1999 ms without looping, and
		 * either way reports a loop.
		 */
		public boolean playAnimation(long timeMillisecs, boolean bLoop){
			boolean bLooped = false;
			
			int frameCount = GLMeshes.nativeGetAnimationMaxFrameValue(handle);
			
			int animtime = (1000 * (frameCount)) / ticksPerSecond;
			if (timeMillisecs > animtime){
				if (bLoop)
					animationTime = (animtime == 0) ? 0 : timeMillisecs % animtime;
				else
					animationTime = animtime - 1;
				bLooped = true;
			}else
				animationTime = timeMillisecs;
			
			if (animtime == 0)
				GLMeshes.nativePlayAnimation(handle, 0);
			else{
				// 500 ms of 2000 gives 0.25, so frame 2400 of 9600; a time exactly equal to the
				// duration wraps to frame 0 without reporting a loop.
				float frame = ((float)(animationTime % animtime)) / animtime;
				GLMeshes.nativePlayAnimation(handle, (int)(frame * frameCount));
			}
			return bLooped;
		}
	
		
		/**
		 * Releases the native object and textures when collected if release() was never called.
		 */
		@Override
		protected void finalize() throws Throwable{
			release();
			super.finalize();
		}
}
