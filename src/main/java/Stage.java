/*
 * Runs one scripted event step, chosen by a numeric kind and a string argument. Each of update,
 * handleInput, handleKeyRelease, paint and reset switches on kind to run one of these: a timed
 * screen effect, a text or choice dialog, a code-entry screen, or a one-shot command against game,
 * GameCore and GameScreen. Most kinds finish by calling game.setState((byte) 97); a few assign
 * GameScreen.state directly, and kind 29 goes to state 76. The fields offset, step, timer, counter
 * and phase mean different things per kind, so a value only makes sense alongside kind. The static
 * showWorld flag outlives any one instance and makes paint draw the game world beneath the current
 * overlay.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each kind reads and writes only some of the fields below; the rest keep Java defaults of 0 or
 * null, or the initial values shown.
 */
public final class Stage extends GameState{

    /**
     * Raw constructor argument. Several kinds parse it again on each use, such as 8, 9, 11, 12,
     * 17, 18, 26, 27 and 33; kind 4 uses it as a music name and kind 28 draws it as the question
     * text.
     */
    private String arg;
    /**
     * Per-kind value. It is the auto-advance flag for kind 1 (1 means automatic), the scroll speed
     * for 3, a line end x for 5, the black edge x for 6 and 7, the growth amount for 14, the alpha
     * for 15 and 16, a frame count for 17 and 26, the fired flag for 24, and the cursor cell for
     * 30 and 34.
     */
    private int offset;
    /**
     * Per-kind value. It is the portrait index for kind 1, the sequence index for 3, the reveal
     * height for 5, a call counter for 22 and 24, the item icon index for 26, the chosen option
     * for 28 and the screen stage for 30.
     */
    private int step;
    /**
     * Call counter or accumulator. Kind 30 also uses it as the progress bar width.
     */
    private int timer;
    /**
     * Used only by kind 30, to hold a message screen for 40 calls.
     */
    private int counter;
    /**
     * Direction codes 1 to 8 for kind 3, consumed one per step by processScrollStep.
     */
    private int[] sequence;
    private int kind;
    /**
     * Stage of the kind 5 animation, which advances from 0 to 4 in goNextPage.
     */
    private int phase;
    private Image image;
    private Image overlayImage;
    private String title="";
    private String caption="";
    /**
     * Static, so it is shared by every Stage. Kinds 15 and 20 set it and kind 16 clears it, and
     * paint draws the world first whenever it is true.
     */
    public static boolean showWorld=false;
    /**
     * Entry slots for kind 30 (four) and kind 34 (three), where null means empty. They are
     * allocated in reset, so reset must run before input or paint for those kinds.
     */
    private String[] passwordDigits;
    /**
     * Index of the next slot to fill in passwordDigits.
     */
    private int digitCount;

    /**
     * Bounds of the kind 14 circle. It starts at (100,100) with zero size, and update grows it
     * evenly on all sides, so its centre stays at that point.
     */
    private int arcX=100,arcY=100;
    private int arcWidth;
    private int arcHeight;

    /**
     * Only kinds 1, 3, 5, 15, 16, 22 and 25 are prepared here. A malformed value throws
     * NumberFormatException or ArrayIndexOutOfBoundsException from the constructor.
     */
    public Stage(int kind, String value) {
        arg = value;
        this.kind = kind;
        phase = 0;
        String[] values;
        switch (this.kind) {
            case 1:
                // Kind 1 expects portrait index, text, caption and auto flag separated by dots;
                // for example "2.Hi.Guard.1" gives portrait 2, title "Hi", caption "Guard" and
                // automatic paging.
                values = GameCore.split(value, ".");
                title = values[1];
                caption = values[2];
                offset = Integer.parseInt(values[3]);
                step = Integer.parseInt(values[0]);
                break;
            case 3:
                // Kind 3 expects dot-separated direction codes, a dash, then a speed. The final
                // dot-separated element is left out of sequence, so n elements give n-1 steps.
                values = GameCore.split(value, "-");
                offset = Integer.parseInt(values[1]);
                String[] steps = GameCore.split(values[0], ".");
                sequence = new int[steps.length - 1];
                step = 0;
                timer = 0;
                for (int i = 0; i < sequence.length; i++) {
                    sequence[i] = Integer.parseInt(steps[i]);
                }

                break;
            case 5:
                step = 0;
                timer = 0;
                // The kind 5 lines start at the screen centre; phase 0 then pushes offset out to
                // the right edge.
                offset = GameCore.screenWidth/2;
                image = GameCore.loadImage("name_"+value);
                break;
            case 15:
            	// Kind 15 counts the alpha for drawAlphaRect down from 255, and kind 16 counts it
            	// up from 0.
            	offset = 255;
                break;
            case 16:
            	offset = 0;
                break;
            case 22:
            	// Only the first dot-separated element becomes the dialog text.
            	title = GameCore.split(value, ".")[0];
                break;
            case 25:
                title = GameCore.split(value, ".")[0];
                break;
        }
    }
    /**
     * Advances kind 5 one call at a time. Phase 0 widens the lines by 3 per call, phase 1 reveals
     * the image, phase 2 holds, phase 3 shrinks both back, and phase 4 ends. With screenWidth 240,
     * phase 0 runs from 120 to 240 in 40 calls.
     */
    private void goNextPage() {
        switch (phase) {
            case 0:
                offset += 3;
                if (offset >= GameCore.screenWidth) {
                    phase = 1;
                }
                break;
            case 1:
                step++;
                // step grows by 1 per call until it equals the image height, and drawSplitLines
                // uses it as the visible height.
                if (step >= image.getHeight()) {
                    phase = 2;
                }
                break;
            case 2:
                timer++;
                // Holds the fully revealed image for 50 calls and zeroes timer.
                if(timer>=50){
                	timer=0;
                	phase = 3;
                }
                break;
            case 3:
                // step and offset reach their floors on different calls, so each is clamped and
                // stays put while the other finishes. Phase 4 needs both at once.
                step--;
                if (step <= 0) {
                    step = 0;
                }
                offset -= 3;
                if (offset <=GameCore.screenWidth/2) {
                    offset = GameCore.screenWidth/2;
                }
                if (step == 0 && offset == GameCore.screenWidth/2) {
                    phase = 4;
                }
                break;
            case 4:
                // Phase 4 ends the stage on the next call after both values settle.
                game.setState((byte) 97);
                break;
        }
    }    
    /**
     * timer adds the speed on each call, and one step completes when the sum reaches
     * GameCore.tileSize. timer resets to 0 rather than subtracting tileSize, so with speed 5 and
     * tileSize 16 a step takes 4 calls (5, 10, 15, 20).
     */
    private void updateScroll() {
        timer += offset;
        if (timer >= GameCore.tileSize) {
            timer = 0;
            step++;
            // The stage ends once every entry of sequence has been played.
            if (step >= sequence.length) {
                game.setState((byte) 97);
            }
        }
    }   
    /**
     * Maps codes 1 to 8 onto TileMap scroll calls, passing the speed from offset. Any other code
     * neither scrolls nor advances step.
     */
    private void processScrollStep() {
        switch (sequence[step]) {
            case 1: 
                TileMap.scrollUp(offset);
                updateScroll();
                return;
            case 2:
                TileMap.scrollDown(offset);
                updateScroll();
                return;
            case 3: 
                TileMap.scrollLeft(offset);
                updateScroll();
                return;
            case 4:
                TileMap.scrollRight(offset);
                updateScroll();
                return;
            case 5:
                TileMap.scrollLeftUp(offset);
                updateScroll();
                return;
            case 6: 
                TileMap.scrollLeftDown(offset);
                updateScroll();
                return;
            case 7: 
                TileMap.scrollRightUp(offset);
                updateScroll();
                return;
            case 8:
                TileMap.scrollRightDown(offset);
                updateScroll();
                break;
        }
    }

    /**
     * GameCore.pageState, which the text-driven kinds check here, is written by paint through
     * drawTextPages, so these checks see the result of the last paint.
     */
    public final void update() {
        switch (kind) {
            case 1:
                // In automatic mode a page turns after 45 calls. Setting timer to -10 makes each
                // later page wait 55 calls, and page state 2 ends the stage.
                if (offset == 1) {
                    timer++;
                    if (timer >= 45) {
                        if(GameCore.pageState==1){
                        	timer=-10;
                         GameCore.nextTextPage();
                        }      

                        if (GameCore.pageState == 2) {
                            game.setState((byte) 97);
                            timer=0;
                            return;
                        }                                    	
                    }
                }
                break;
            case 3: // scroll map follow events
                processScrollStep();
                break;
            case 4:
                // Kind 4 plays the music named by arg and ends at once.
                GameCore.playMusic(arg, 1, false);
                GameCore.resumeMusic();
                game.setState((byte) 97);
                break;
            case 5: // change map
                goNextPage();
                break;
            case 6:
            case 7:
                // Kinds 6 and 7 move the black edge by 10 per call from 0; with screenWidth 240
                // they end after 24 calls.
                offset+=10;
                if(offset>=GameCore.screenWidth) game.setState((byte) 97);
                break;
            case 8:{
                // Kind 8 loads the event numbered by arg and does not call setState itself.
                game.loadEvent(Short.parseShort(arg));
				break;
				}
            case 9:{ 
                String[] ss=GameCore.split(arg, ".");
                // arg holds five dot-separated fields: an int first, then four shorts.
                game.changeMap(Integer.parseInt(ss[0]), Short.parseShort(ss[1]), Short.parseShort(ss[2]),Short.parseShort(ss[3]),Short.parseShort(ss[4]));
				break;
				}
            case 10:{ 
				GameScreen.clearScreen();
                game.setState((byte) 97);
				break;
				}
            case 11:{			
				    // Format: a prefix, a dash, then six '#' sections in this order: info fields
				    // split by '*', script bytes, action bytes, event ids, event id, slot. The
				    // prefix before the dash is not read.
				    String[] parts=GameCore.split(arg, "-");
					String[] sections=GameCore.split(parts[1],"#");
					String[] scriptValues= GameCore.split(sections[1], ".");
					String[] actionValues= GameCore.split(sections[2], ".");
					String[] info=GameCore.split(sections[0],"*");
					String[] eventIds=GameCore.split(sections[3],".");
					short eventId=Short.parseShort(sections[4]);
					short slot=Short.parseShort(sections[5]);
				    int actorType=Integer.parseInt(info[0]);			 
				    int npcId=Integer.parseInt(info[1]);
				    int worldX=Integer.parseInt(info[2]);
					int worldY=Integer.parseInt(info[3]);
					int posMode=Integer.parseInt(info[4]);
					int dropFlag=Integer.parseInt(info[5]);
					int action=Integer.parseInt(info[6]);
					int camFlag=Integer.parseInt(info[7]);
					// info[8] is skipped, and info needs at least 13 entries.
					int wakeFlag=Integer.parseInt(info[9]);
					int health=Integer.parseInt(info[10]);
					int damage=Integer.parseInt(info[11]);
					int walkSpeed=Integer.parseInt(info[12]);
				    byte[] script = null; 
				    // An empty first element leaves script null. Otherwise all but the last
				    // element are kept.
				    if (!scriptValues[0].equals("")) {
				     Vector v=new Vector();
					 for (int cc = 0; cc <scriptValues.length-1; cc++)
					  v.addElement(scriptValues[cc]);
				       script=new byte[v.size()];
					  for(int k=0;k<script.length;k++)
					  {
					  // Each element goes back to a String and is parsed as a byte, so values
					  // outside -128 to 127 throw NumberFormatException.
					  script[k]=Byte.parseByte(v.elementAt(k)+"");
					  }
											              
				    }
		              
				    byte[] actionSeq = null; 
				    if (!actionValues[0].equals("")) {
				     Vector v=new Vector();
					 for (int cc = 0; cc <actionValues.length-1; cc++)
					  v.addElement(actionValues[cc]);
				       actionSeq=new byte[v.size()];
					  for(int k=0;k<actionSeq.length;k++)
					  {
					  actionSeq[k]=Byte.parseByte(v.elementAt(k)+"");
					  }					              
				    }
					// The argument order differs from the parse order: dropFlag comes before
					// action, and posMode comes after it.
					game.addSprite(actorType,npcId,worldX,worldY,dropFlag,action,posMode,camFlag,script,actionSeq,wakeFlag,health,damage,walkSpeed,eventIds,eventId,slot); 
					game.setState((byte) 97);
					break;
				}   
            case 12:{				
                    // Same format as kind 11, but it updates an existing sprite picked by
                    // actorType and npcId instead of adding one.
                    String[] parts=GameCore.split(arg, "-");
				    String[] sections=GameCore.split(parts[1],"#");
					String[] scriptValues= GameCore.split(sections[1], ".");
					String[] actionValues= GameCore.split(sections[2], ".");
					String[] info=GameCore.split(sections[0],"*");
					// the remaining fields are parsed but not used here
					GameCore.split(sections[3],".");
					// The results are discarded, but a malformed value in these fields still
					// throws.
					Short.parseShort(sections[4]);
					Short.parseShort(sections[5]);
					int actorType=Integer.parseInt(info[0]);
					int npcId=Integer.parseInt(info[1]);
					Integer.parseInt(info[2]);
					Integer.parseInt(info[3]);
					Integer.parseInt(info[4]);
					Integer.parseInt(info[5]);
					int action=Integer.parseInt(info[6]);
					int camFlag=Integer.parseInt(info[7]);
					int wakeFlag=Integer.parseInt(info[9]);
					int health=Integer.parseInt(info[10]);
					int damage=Integer.parseInt(info[11]);
					int walkSpeed=Integer.parseInt(info[12]);			
				    byte[] script = null; 
				    if (!scriptValues[0].equals("")) {
				     Vector v=new Vector();
					 for (int cc = 0; cc <scriptValues.length-1; cc++)
					  v.addElement(scriptValues[cc]);
				       script=new byte[v.size()];
					  for(int k=0;k<script.length;k++)
					  {
					  script[k]=Byte.parseByte(v.elementAt(k)+"");
					  }
											              
				    }
		              
				    byte[] actionSeq = null; 
				    if (!actionValues[0].equals("")) {
				     Vector v=new Vector();
					 for (int cc = 0; cc <actionValues.length-1; cc++)
					  v.addElement(actionValues[cc]);
				       actionSeq=new byte[v.size()];
					  for(int k=0;k<actionSeq.length;k++)
					  {
					  actionSeq[k]=Byte.parseByte(v.elementAt(k)+"");
					  }					              
				    }	
		              // Position, drop and event fields from the argument have no effect on this
		              // call.
		              game.updateSpriteState(actorType, npcId, 
                              action, camFlag, 
                              script, actionSeq, 
                              wakeFlag, health, 
                              damage, walkSpeed);
					
					game.setState((byte) 97);
					break;
				}
            // Kind 13 does nothing here, so it never ends from update.
            case 13:
                break;
            case 14:{ 
                // offset grows by 1 per call, so the circle widens faster each call. After n calls
                // the width is n(n+1); with screenWidth 240 it ends at n=22 (width 506 > 480).
                offset++;
                arcX=arcX-offset;
                arcY=arcY-offset;
                arcWidth+=offset<<1;
                arcHeight+=offset<<1;
                // The bounds go back to their initial values before the stage ends.
                if(arcWidth>GameCore.screenWidth<<1){
                	arcX=0; 
                	arcY=0; 
                	arcWidth=0; 
                	arcHeight=0;                
                    game.setState((byte) 97);
                }
				break;
				}
            case 15:
            	// showWorld is set on each call so the world shows through the fade. Starting from
            	// 255 in steps of 15, the value hits 0 after 17 calls, and the 18th call ends the
            	// stage.
            	showWorld = true;
                offset-=15;
                if(offset<0){
            	 offset=0;
                game.setState((byte) 97);
                }
                break;
            case 16:
                // Reaches 255 after 17 calls; the 18th call exceeds it, clears showWorld, clamps
                // the value and ends the stage.
                offset+=15;
                if(offset>255){
                	showWorld = false;
                 offset=255;
                 game.setState((byte) 97);                    
                }
                break;
            case 17:
                // Waits arg calls; arg is parsed again on each call.
                offset++;
                if(offset>=Integer.parseInt(arg))
                game.setState((byte) 97);                
                break;
            case 18:
                // An arg of 0 turns the dark mask on, and any other number turns it off.
                if (Integer.parseInt(arg) == 0)
                    GameScreen.setDarkMask(true);
                else
                    GameScreen.setDarkMask(false);
                game.setState((byte) 97); 
                break;
            case 20:
            	showWorld = true;
                game.setState((byte) 97);
                break;
            case 22:
                // Kind 22 turns a page every 60 calls and has no key handling, so it ends only
                // when page state 2 is reached.
                step++;
                if (step >= 60) {
                    step = 0;
                    if (GameCore.pageState == 1) {
                        GameCore.nextTextPage();
                    }

                    if (GameCore.pageState == 2) {
                        game.setState((byte) 97);
                        return;
                    }
                }
                break;
            case 24:
                // offset acts as a once-only flag, so fire() runs on the first call only.
                if(offset==0){
                game.bossSprite.fire();
                offset=1;                    
                }
                step++;
                // Waits while more than 4 top sprites remain and fewer than 600 calls have passed,
                // whichever ends first.
                if (GameScreen.getTopSprites().size()>4&&step<600) {
                    return;
                }
                Turret2.stopAiming();
                game.bossSprite = null;
                game.setState((byte) 97);
                break;
            case 26:
                // Kind 26 shows for 20 calls; the item itself was granted in reset.
                offset++;
                if (offset >= 20) {
                    game.inEvent = false;
                    game.setState((byte) 97);
                }
                break;
            case 27:
            	// Records arg as a finished event.
            	game.markEventDone(Short.parseShort(arg));
            	game.setState((byte) 97);
                break;
            case 29:
            	// Unlike the other kinds, this one switches to state 76.
            	game.setState((byte) 76);
            	break;
            case 30://open display， remind me to insert cards
                // The stages run 0 boot start, 1 boot bar, 2 wait for card key, 3 card check bar,
                // 4 no-card message, 5 code entry and 6 wrong-code message. The stage ends only
                // from handleInput.
                switch (step) {
                    case 0:
                        GameCore.playMusic("9", 1, false);
                        GameCore.resumeMusic();
                        step = 1;
                        break;
                    case 1:
                        // 150/3 gives 50 calls, and paint draws timer as the bar width, so the bar
                        // grows to 150 pixels.
                        timer+=3;
                        if (timer >= 150) {
                            step = 2;
                            timer=0;
                        }
                        break;
                    case 2:
                        break;
                    case 3://check the card loading 
                        // 150/2 gives 75 calls before code entry opens.
                        timer+=2;
                        if (timer >= 150) {
                            step = 5;
                            GameCore.resetCounters();
                            // Stage 4 may have loaded the dialog into overlayImage, so it is
                            // cleared to let paint load the cursor image for stage 5.
                            overlayImage=null;
                            // The cursor starts at cell 15, which is row 1, column 5.
                            offset=15;
                            timer = 0;
                        }
                        break;
                    case 4:
                        // The no-card message holds for 40 calls, then returns to stage 2.
                        counter++;
                        if (counter >= 40) {
                            step = 2;
                            counter = 0;
                        }
                        break;
                    case 5:                                           
                        break;
                        
                    case 6:
                        // The wrong-code message holds for 40 calls, then returns to code entry;
                        // the slots were already cleared in handleInput.
                        counter++;
                        if (counter >= 40) {
                        	GameCore.resetCounters();
                            step = 5;
                            counter = 0;
                        }                    
                }
                break;
            case 31:
            	// Removes item 10, the same id that kind 30 checks for.
            	GameScreen.player.removeItem((short) 10);
            	game.setState((byte) 97);
                break;
            case 32:
                game.setDangerFlash(true);                    
                game.setState((byte) 97);
                break;
            case 33:
                // Turns on periodic damage with the amount parsed from arg; kind 35 turns it off.
                game.setPeriodicDamage(true, Integer.parseInt(arg));
                game.setState((byte) 97);
                break;
            case 34:
                break;
            case 35:
                game.setPeriodicDamage(false, 0);
                game.setState((byte) 97);
                break;
            case 36:
                game.setDangerFlash(false);
                game.setState((byte) 97);      
        }

    }


    /**
     * Only kind 24 reacts, resetting direction2 on any release as the counterpart of turn(key) in
     * handleInput.
     */
    public final void handleKeyRelease(int key) {
        switch (kind) {
            case 24:
            	game.bossSprite.direction2=0;
            	 break;
        }


    }   
    // key codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 and -7 soft keys
    public final void handleInput(int key) {
        switch (kind) {
            case 1:
                // Keys are ignored in automatic mode. Otherwise fire or -7 turns the page.
                if (offset != 1 && (key == -5 || key == -7)) {
                        if(GameCore.pageState==1){
                            GameCore.nextTextPage();
                           }

                           if (GameCore.pageState == 2) {
                               // This sets GameScreen.state directly rather than calling
                               // game.setState.
                               GameScreen.state = 97;
                               return;
                           }   
                }
                break;
            case 24:
                game.bossSprite.turn(key);
                break;
            case 25: {
                // Any key turns the page, and on the last page inEvent is cleared.
                if (GameCore.pageState == 1) {
                    GameCore.nextTextPage();
                }

                if (GameCore.pageState == 2) {
                	game.inEvent=false;
                    GameScreen.state = 97;
                    return;
                }
				break;
				}
            case 28: {
                // Left or right toggles between the two options.
                if (key == -3 || key == -4) {
                    if (step == 0) {
                        step = 1;
                    } else {
                        step = 0;
                    }
                }
                if (key == -5) {
                    if (step == 0) {     
                        game.inEvent=false;
                        game.setState((byte) 97);                      
                        return;
                    } else {
                        game.inEvent=false;
                        // Choosing the second option also ends the stage, but first sets eventId
                        // to 9999.
                        game.eventId = 9999;
                        game.setState((byte) 97);
                    }
                }

                break;
                    }
            case 30: {
                                        
                // The keypad is a 4x10 grid with offset = row*10 + column. Keys only move the
                // cursor while step is 5.
                switch (key) {
                    case -3:
                        if (step == 5) {
                            // Left wraps within the row; for example offset 20 becomes 29.
                            if ((offset % 10) - 1 < 0) {
                            	offset+= 9;
                            } else {
                                offset--;
                            }
                        }
                        break;
                    case -4:      
                        if(step==5){
                          // Right wraps within the row; for example 19 becomes 20, then 10.
                          offset++;
                          if((offset%10)==0){   
                        	  offset-= 10;
                          }                       
                        }
                        break;
                    case -1:
                        if(step==5){
                        	// Up wraps to the bottom row; for example 5 becomes -5, then 35.
                        	offset-= 10;
                        if(offset<0){
                        	offset+= 40;
                            }
                        }
                        break;
                    case -2:
                        if(step==5){
                            // Down wraps to the top row; for example 35 becomes 45, row 4, then 5.
                            offset+= 10;
                        if((offset/10)==4){
                        	offset-= 40;
                            }
                        } 
                        break;
                    case -5:
                        if (step == 5) {
                            // Cells 29 and 39 submit. All four slots must be filled and match the
                            // fixed code for the stage to end.
                            if(offset==29||offset==39){
                                if (passwordDigits[0] != null &&passwordDigits[1] != null
                                        &&passwordDigits[2] != null&&passwordDigits[3] != null) {
                                    if (passwordDigits[0].equals("3")&&
                                        passwordDigits[1].equals("7")&&
                                        passwordDigits[2].equals("9")
                                        &&passwordDigits[3].equals("6")) {
                                          game.setState((byte) 97);
                                       return;
                                    }
                                }
                                // A wrong or incomplete code clears the slots and shows the
                                // wrong-code message.
                                passwordDigits=new String[4];
                                digitCount = 0;
                                GameCore.resetCounters();
                                step = 6;
                                				
                                return;
                            }
                            
                            // Cell 10 quits, with eventId set to 9999.
                            if(offset==10){
                            	game.eventId = 9999;
                                game.setState((byte) 97);							
                                
                                return;
                                }                          
                            if(offset==19){
                                    // Cell 19 deletes. With digitCount 2 it clears slot 1; with
                                    // digitCount 0 it clears slot 0 and the count stays 0.
                                    if (digitCount >0) {
                                        digitCount--;
                                      }
                                    passwordDigits[digitCount]=null;                               
                                return;
                                }
                                
                            // Any other cell stores its offset as text, so cell 23 stores "23".
                            // Presses after four entries are ignored.
                            if (digitCount <= 3) {
                                passwordDigits[digitCount]=((offset)+"");
                                digitCount++;                                
                                }                                
                            }
                        break;
                       
                    case -7:
                        // -7 in stage 2 checks for item 10 and starts the card check, or shows the
                        // no-card message.
                        if (step == 2) {
                            if (GameScreen.player.findItem((short) 10) != null) {
                                GameCore.playMusic("9", 1, false);
                                GameCore.resumeMusic();
                                GameCore.resetCounters();
                                step = 3;

                            }else{
                                step = 4;                                  
                            }
                        }
                        break;
                    case -6:
                        // -6 in stage 2 quits with eventId 9999.
                        if (step == 2) {
                            game.eventId = 9999;
                            game.setState((byte) 97);                          
                        }
                        break;
                }

                break;
                    }
            case 34: {
                // A 3x3 grid with offset = row*3 + column, using the same wrap rules as kind 30.
                switch (key) {
                    case -3:
                        if ((offset % 3) - 1 < 0) {
                        	offset+= 2;
                        } else {
                            offset--;
                        }
                        break;
                    case -4:
                        offset++;
                        if ((offset % 3) == 0) {
                        	offset-= 3;
                        }
                        break;
                    case -1:
                    	offset-= 3;
                        if (offset < 0) {
                        	offset+= 9;
                        }
                        break;
                    case -2:
                        offset+= 3;
                        if ((offset / 3) == 3) {
                        	offset-= 9;
                        }
                        break;
                    case -6:
                    	 game.eventId = 9999;
                         game.setState((byte) 97);
                        break;
                    case -7:
                        // Both outcomes end the stage, but a wrong or incomplete code also sets
                        // eventId to 9999.
                        if (passwordDigits[0] != null && passwordDigits[1] != null && passwordDigits[2] != null) {
                            if (passwordDigits[0].equals("3") &&
                                    passwordDigits[1].equals("4") &&
                                    passwordDigits[2].equals("0")) {
                                game.setState((byte) 97);
                                return;
                            }
                        }
                        game.eventId = 9999;
                        game.setState((byte) 97);
                        break;
                    case -5:
                        // Only cells 0, 3 and 4 are stored. digitCount is clamped to 2, so later
                        // presses overwrite the last slot: pressing 3, 4, 0, 4 leaves "3", "4",
                        // "4".
                        if (String.valueOf(offset).equals("3")||
                        String.valueOf(offset).equals("4")||
                        String.valueOf(offset).equals("0")){
                            passwordDigits[digitCount] = String.valueOf(offset);
                            digitCount++;
                            if (digitCount >= 3) {
                                digitCount = 2;
                            }
                        }
                        break;            
                }
                break;
            }
        }

    }

    /**
     * Covers from x = offset to the right edge, so the black area shrinks as offset grows.
     */
    private void drawRightBlack(Graphics g) {
        g.setColor(0);
        g.fillRect(offset, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    /**
     * Covers from the left edge to x = offset, so the black area grows with offset.
     */
    private void drawLeftBlack(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, offset, GameCore.screenHeight);
    }

    /**
     * Draws two white lines from the centre, one to offset and one mirrored to screenWidth -
     * offset; with screenWidth 240 and offset 200 they end at x 200 and x 40.
     */
    private void drawSplitLines(Graphics g) {
        g.setColor(0xffffff);        
        g.drawLine(GameCore.screenWidth/2, GameCore.screenHeight/2, offset, GameCore.screenHeight/2);
        g.drawLine(GameCore.screenWidth/2, GameCore.screenHeight/2, GameCore.screenWidth-offset, GameCore.screenHeight/2);
        if (phase > 0) {
            // The image is drawn with height step and its top at half the screen height minus
            // step, so it appears to rise from the centre line.
            GameCore.drawTile(image, 0, (GameCore.screenWidth-image.getWidth())/2, (GameCore.screenHeight/2-step), image.getWidth(), step, 0, g);
        }

    }
    /**
     * The world is drawn first so each kind's overlay lands on top of it.
     */
    public final void paint(Graphics g) {
    	if(showWorld){
    		game.drawWorld(g);
    	}
        switch (kind) {
            case 1: {
                // overlayImage is the dialog box loaded in reset, and kind 1 needs it whether or
                // not a portrait exists.
                g.drawImage(overlayImage, 0, GameCore.screenHeight - overlayImage.getHeight(), 0);
                
            	if(image!=null){
                g.drawImage(image, 0, GameCore.screenHeight - image.getHeight()-30, 0);     
                g.setColor(0xffffff);
                // With a portrait, the text is laid out with different arguments, starting at x 80
                // beside the image instead of x 10.
                GameCore.pageState = GameCore.drawTextPages(g, title, 8, 3, 80, GameCore.screenHeight - overlayImage.getHeight() + 5, 25);
                if (GameCore.pageState == 1 || GameCore.pageState == 2) {
                    if (offset !=1) {
                        timer++;
                        // The arrow blinks on an 11-call cycle: timer 1 to 4 draws it at its base
                        // position, and 5 to 11 draws it one pixel lower, with 11 resetting timer
                        // to 0.
                        if (timer < 5) {
                        g.drawImage(GameScreen.selectArrowImage, GameCore.screenWidth - 20, GameCore.screenHeight - 20, 0);
                        } else {
                            if (timer > 10) {
                                timer = 0;
                            }
                            g.drawImage(GameScreen.selectArrowImage, GameCore.screenWidth - 20, GameCore.screenHeight - 20 + 1, 0);
                        }
                    }
                }else{
            		// When drawTextPages reports neither 1 nor 2, GameCore.len is incremented once
            		// per paint.
            		GameCore.len++;
            		}
        		}else{
                    g.setColor(0xffffff);
                    GameCore.pageState = GameCore.drawTextPages(g, title, 12, 2, 10, GameCore.screenHeight - overlayImage.getHeight() + 5, 25);
                    if (GameCore.pageState == 1 || GameCore.pageState == 2) {
                        if (offset != 1) {
                            timer++;
                            if (timer < 5) {
                            g.drawImage(GameScreen.selectArrowImage, GameCore.screenWidth - 20, GameCore.screenHeight - 20, 0);
                            } else {
                                if (timer > 10) {
                                    timer = 0;
                                }
                                g.drawImage(GameScreen.selectArrowImage, GameCore.screenWidth - 20, GameCore.screenHeight - 20 + 1, 0);
                            }
                        }
                    }else{
                		GameCore.len++;
                		}            		
            	}
           	// The caption is drawn in both branches, near the bottom edge.
           	g.drawString(caption, 5, GameCore.screenHeight - 26, 0);
                break;
            }
            case 5:{                
                drawSplitLines(g);
                break;
            }
            case 6:
                drawLeftBlack(g);
                break;
            case 7:
                drawRightBlack(g);
                break;
            case 14:{
                 g.setColor(0xffffff);
                // A full 360-degree arc fills the current circle bounds.
                g.fillArc(arcX, arcY, arcWidth, arcHeight, 0, 360);
				break;
			}
            case 15:                
            case 16:                            	
            	// Kinds 15 and 16 share the drawing and differ only in which way update moves
            	// offset.
            	GameCore.drawAlphaRect(offset, GameCore.screenWidth, GameCore.screenHeight, g);
                break;   
            case 22:{
                // Kind 22 blanks the screen and draws its text at mid-height.
                g.setColor(0x000000);
                g.fillRect(0,0, GameCore.screenWidth, GameCore.screenHeight);
                g.setColor(0xffffff);
                GameCore.pageState = GameCore.drawTextPages(g, title, 12, 2, 10, GameCore.screenHeight/2, 25);
                if (GameCore.pageState == 1 || GameCore.pageState == 2) {
                	
                }else{
            		GameCore.len++;
            		}  
			    break;   
			}
            case 25: {
                g.setColor(0x00ff00);
                // Loads the dialog image on first paint.
                if (image == null) {
                    image = GameCore.loadImage("dailog2");
                }
                g.drawImage(image, 0, (GameCore.screenHeight - image.getHeight()) / 2, 0);
                GameCore.pageState = GameCore.drawTextPages(g, title, 12, 2, 10, (GameCore.screenHeight - image.getHeight()) / 2 + 1+9, 23);
                if (GameCore.pageState == 1 || GameCore.pageState == 2) {
                    g.drawImage(GameScreen.selectArrowImage, GameCore.screenWidth - 20, GameCore.screenHeight - 20, 0);
                } else {
                    GameCore.len++;
                }
                break;
            }
            case 26: {
                if (image == null) {
                    image = GameCore.loadImage("dailog2");
                }
                g.drawImage(image, (GameCore.screenWidth - image.getWidth()) / 2,
                        (GameCore.screenHeight - image.getHeight()) / 2, 0);

                if (overlayImage == null) {
                    overlayImage = GameCore.loadImage("smallItems");
                }
                // The icon sheet is cut into 6 columns and 3 rows, indexed by step-1; for example
                // icon index 8 gives column 1, row 1.
                GameCore.drawTile(overlayImage, ((step-1)%6), (GameCore.screenWidth - 32) / 2, 
                        (GameCore.screenHeight - image.getHeight()) / 2,
                        overlayImage.getWidth() / 6,
                        (overlayImage.getHeight() ) / 3, 
                        (step-1)/ 6, g);
                
                g.setColor(0x00ff00);              
                // The prefix and item name are centred using GameCore.stringWidth.
                g.drawString("获得"+title, (GameCore.screenWidth-GameCore.stringWidth("获得"+title))/2, (GameCore.screenHeight - image.getHeight()) / 2 + 43, 0);
                break;
            }
            case 28:{
                if (image == null) {
                    image = GameCore.loadImage("dailog2");
                }
                g.drawImage(image, 0, (GameCore.screenHeight - image.getHeight()) / 2, 0);
                g.setColor(0x00ff00);
                // The two options are drawn at x 140 and x 200, with the cursor 20 pixels to the
                // left of the chosen one.
                g.drawString(arg, 10, (GameCore.screenHeight - image.getHeight()) / 2 + 10, 0);
                g.drawString("是", 140, (GameCore.screenHeight - image.getHeight()) / 2 + 40, 0);
                g.drawString("否", 200, (GameCore.screenHeight - image.getHeight()) / 2 + 40, 0);
                if (step == 0) {
                    g.drawImage(GameScreen.cursorImage, 120, (GameCore.screenHeight - image.getHeight()) / 2 +40, 0);
                } else {
                    g.drawImage(GameScreen.cursorImage, 180, (GameCore.screenHeight - image.getHeight()) / 2 +40, 0);
                }
                break;
            }
            case 30:{
                //draw computer dialog
                g.drawImage(image, 0, 0, 0);
                switch(step){
                    case 1:
                        g.setColor(0x00ff00);
                        // Bar width follows timer, up to 150 pixels.
                        g.fillRect(92,145,timer,15);
                        g.setColor(0xffffff);
                        g.drawString("启动中...", 92, 145, 0);
                        break;
                    case 2:
                        g.setColor(0xffffff);
                        GameCore.pageState = GameCore.drawTextPages(g, title, 12, 2, 92, 145, 23);
                               if (GameCore.pageState == 1 || GameCore.pageState == 2) {
                                
                               } else {
                                   GameCore.len++;
                               }
                        g.setColor(0xffffff);
                        // These labels sit at the right and left of the screen, matching the -7
                        // and -6 keys in handleInput.
                        g.drawString("插卡", GameCore.screenWidth - 50, GameCore.screenHeight -23,0);
                        g.drawString("退出系统", 10, GameCore.screenHeight -23, 0);
                        break;
                    case 3:
                        g.setColor(0x00ff00);
                        g.fillRect(92,145,timer,15);
                        g.setColor(0xffffff);
                        GameCore.pageState = GameCore.drawTextPages(g, "正在检测IC卡...", 12, 2, 92, 145, 23);
                               if (GameCore.pageState == 1 || GameCore.pageState == 2) {
                                
                               } else {
                                   GameCore.len++;
                               }
                        break;
                    case 4:{
                        if (overlayImage == null) {
                            overlayImage = GameCore.loadImage("dailog2");
                        }
                        // overlayImage holds the dialog here until stage 3 completes and clears
                        // it.
                        g.drawImage(overlayImage, 0, (GameCore.screenHeight - overlayImage.getHeight()) / 2, 0);
                        g.setColor(0x00ff00);
                        g.drawString("没有IC卡", 10, (GameCore.screenHeight - overlayImage.getHeight()) / 2 + 10, 0);
                        break;
                       }
                    case 5:{
                        g.setColor(0xffffff);
                        GameCore.pageState = GameCore.drawTextPages(g, "请输入密码：", 12, 2, 92, 145, 23);
                        if (GameCore.pageState == 1 || GameCore.pageState == 2) {
 
                        } else {
                            GameCore.len++;
                        }
                        // One star is drawn per filled slot, 10 pixels apart.
                        for (int i = 0; i < passwordDigits.length; i++) {
                            if (passwordDigits[i] != null) {
                                g.drawString("*", 200 + i * 10, 150, 0);
                            }
                        }
                        if (overlayImage == null) {
                            overlayImage = GameCore.loadImage("computerArraow");
                        }
                      // Each cell is 24 pixels apart in both directions; offset 23 (row 2, column
                      // 3) puts the cursor at x 82, y 258.
                      g.drawImage(overlayImage, (offset %10 ) *22+(offset %10 ) *2+10, (offset/10 ) *22+(offset/10 )* 2 + 210, 0);
                        break;
                    }
                    case 6:
                        // The wrong-code message is drawn in red.
                        g.setColor(0xff0000);
                        GameCore.pageState = GameCore.drawTextPages(g, "密码错误！！！", 12, 2, 92, 145, 23);
                        if (GameCore.pageState == 1 || GameCore.pageState == 2) {

                        } else {
                            GameCore.len++;
                        }
                        break;
                        
                }
            break;
            }
        	
            case 34:{
                g.setColor(0x00ff00);
                g.drawImage(image, (GameCore.screenWidth-image.getWidth())/2, (GameCore.screenHeight - image.getHeight()) / 2, 0);
                // Cells are 34 pixels apart across and 31 down; offset 4 (row 1, column 1) draws
                // at x 114, y 186.
                g.drawImage(overlayImage, (offset %3*32+(offset %3)*2+80),(offset/3*29+(offset/3)*2+155), 0);
                for (int i = 0; i < passwordDigits.length; i++) {
                    if (passwordDigits[i] != null) {
                        // Stored values are shown plus one, so a stored 0 displays as 1.
                        g.drawString((Integer.parseInt(passwordDigits[i])+1)+"", 93+20 * i, 101, 0);
                    }
                }
                g.drawString("返回", 0, GameCore.screenHeight-30, 0);
                g.drawString("确认",GameCore.screenWidth-50, GameCore.screenHeight-30, 0);
                game.drawHud(g);
                break;
            }
        }   
    }


    /**
     * Loads the images and sets the flags each kind needs before its first update or paint.
     */
    public final void reset() {
        switch(kind){
            case 1:
                overlayImage = GameCore.loadImage("dailog");
                // Kind 1 loads a portrait only when the index is positive.
                if (step > 0) {
                    image = GameCore.loadImage("headImage_" + step);
                }
                GameCore.resetCounters();                
            	break;
            case 22:
                GameCore.resetCounters();
            	break;
            case 25:
                game.inEvent=true;
                GameCore.resetCounters();
            	break;
            case 26:
                game.inEvent=true;
                // The item is added by the int id, and its name and icon index are then read back
                // through findItem.
                GameScreen.player.addItem(Integer.parseInt(arg));
                title=GameScreen.player.findItem(Short.parseShort(arg)).name;
                step=GameScreen.player.findItem(Short.parseShort(arg)).iconIndex;
                break;
            case 28:
                game.inEvent=true;
                break;                
            case 30:
                game.inEvent=true;
                step=0;
                image=GameCore.loadImage("computerBg");
                title="请插入IC卡";
                // Allocates four empty slots and starts kind 30 from boot stage 0.
                passwordDigits = new String[4];
                digitCount = 0;
                GameCore.resetCounters();
                break;
            case 34:
                // Kind 34 uses three slots plus its lock and cursor images.
                passwordDigits = new String[3];
                image=GameCore.loadImage("lock");
                overlayImage = GameCore.loadImage("computerArraow");
                break;

        }
    }

    /**
     * Drops both image references; kinds 25, 26, 28 and kind 30 stages 4 and 5 reload theirs in
     * paint when they are null.
     */
    public final void enter() {
        image = null;
        overlayImage = null;
        if (kind == 24) {
            game.bossSprite=null;
        }
        if (kind == 30) {
            game.inEvent=false;
        }
    }
}
